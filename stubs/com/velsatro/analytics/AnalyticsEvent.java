// Small working replacement for com.velsatro.analytics (no registry serves it): an event name with
// its parameters.
package com.velsatro.analytics;

import java.util.Collections;
import java.util.Map;

public final class AnalyticsEvent {

    private final String mName;
    private final Map<String, String> mParameters;

    private AnalyticsEvent(String name, String key, String value) {
        mName = name;
        mParameters = Collections.singletonMap(key, value);
    }

    public static AnalyticsEvent menuVisitEvent(String menuItem) {
        return new AnalyticsEvent("menu_visit", "item", menuItem);
    }

    public static AnalyticsEvent webPageUnexpectedHostEvent(String host) {
        return new AnalyticsEvent("web_page_unexpected_host", "host", host);
    }

    public String getName() {
        return mName;
    }

    public Map<String, String> getParameters() {
        return mParameters;
    }

    @Override
    public String toString() {
        return mName + " " + mParameters;
    }
}
