// Small working replacement for com.velsatro.analytics (no registry serves it): sends each logged
// event, with the tracking id, to every provider while enabled.
package com.velsatro.analytics;

public final class Analytics {

    private static volatile AnalyticsHolder[] sProviders = new AnalyticsHolder[0];
    private static volatile String sTrackingId;
    private static volatile boolean sEnabled;

    private Analytics() {}

    public static void setProviders(AnalyticsHolder... providers) {
        sProviders = providers.clone();
    }

    public static void setTrackingId(String trackingId) {
        sTrackingId = trackingId;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void log(AnalyticsEvent event) {
        if (sEnabled) {
            for (AnalyticsHolder provider : sProviders) {
                provider.logEvent(event, sTrackingId);
            }
        }
    }
}
