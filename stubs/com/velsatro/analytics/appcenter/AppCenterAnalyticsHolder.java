// Small working replacement for com.velsatro.analytics (no registry serves it): hands each event
// on to the served AppCenter Analytics.
package com.velsatro.analytics.appcenter;

import android.content.Context;

import com.microsoft.appcenter.analytics.Analytics;
import com.velsatro.analytics.AnalyticsEvent;
import com.velsatro.analytics.AnalyticsHolder;

import java.util.HashMap;
import java.util.Map;

public final class AppCenterAnalyticsHolder implements AnalyticsHolder {

    public AppCenterAnalyticsHolder(Context context) {
    }

    @Override
    public void logEvent(AnalyticsEvent event, String trackingId) {
        Map<String, String> properties = new HashMap<>(event.getParameters());
        if (trackingId != null) {
            properties.put("tracking_id", trackingId);
        }
        Analytics.trackEvent(event.getName(), properties);
    }
}
