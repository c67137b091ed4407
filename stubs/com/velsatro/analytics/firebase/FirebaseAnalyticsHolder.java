// Plain stand-in for Firebase Analytics (no registry serves it): each event is written to Logcat
// under the tag "FirebaseAnalytics" instead of being sent.
package com.velsatro.analytics.firebase;

import android.content.Context;
import android.util.Log;

import com.velsatro.analytics.AnalyticsEvent;
import com.velsatro.analytics.AnalyticsHolder;

public final class FirebaseAnalyticsHolder implements AnalyticsHolder {

    private static final String TAG = "FirebaseAnalytics";

    public FirebaseAnalyticsHolder(Context context) {
    }

    @Override
    public void logEvent(AnalyticsEvent event, String trackingId) {
        Log.i(TAG, event + " tracking_id=" + trackingId);
    }
}
