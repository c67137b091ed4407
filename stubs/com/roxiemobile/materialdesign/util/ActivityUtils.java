// Small working replacement for RoxieMobile materialdesign (no registry serves it): keeps an
// activity in the orientation it started in.
package com.roxiemobile.materialdesign.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public final class ActivityUtils {

    private ActivityUtils() {}

    public static void lockActivityOrientation(Activity activity) {
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
