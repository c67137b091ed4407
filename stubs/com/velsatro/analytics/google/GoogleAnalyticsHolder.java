// Plain stand-in for Google Analytics (no registry serves it): each event is written to Logcat
// under the tag "GoogleAnalytics" instead of being sent.
package com.velsatro.analytics.google;

import android.content.Context;
import android.util.Log;

import com.velsatro.analytics.AnalyticsEvent;
import com.velsatro.analytics.AnalyticsHolder;

public final class GoogleAnalyticsHolder implements AnalyticsHolder {

    private static final String TAG = "GoogleAnalytics";

    public GoogleAnalyticsHolder(Context context) {
    }

    @Override
    public void logEvent(AnalyticsEvent event, String trackingId) {
        Log.i(TAG, event + " tracking_id=" + trackingId);
    }
}
