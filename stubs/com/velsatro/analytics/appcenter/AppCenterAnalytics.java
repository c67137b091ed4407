// Small working replacement for com.velsatro.analytics (no registry serves it): names the served
// AppCenter Analytics service for AppCenter.start.
package com.velsatro.analytics.appcenter;

import com.microsoft.appcenter.AppCenterService;
import com.microsoft.appcenter.analytics.Analytics;

public final class AppCenterAnalytics {

    private AppCenterAnalytics() {}

    public static Class<? extends AppCenterService> getServiceClass() {
        return Analytics.class;
    }
}
