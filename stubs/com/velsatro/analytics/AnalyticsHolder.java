// Small working replacement for com.velsatro.analytics (no registry serves it): one analytics
// service that events are sent to.
package com.velsatro.analytics;

public interface AnalyticsHolder {
    void logEvent(AnalyticsEvent event, String trackingId);
}
