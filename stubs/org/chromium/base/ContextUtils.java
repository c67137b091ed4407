// Small working replacement for Chromium's ContextUtils (no registry serves it): holds the
// application context.
package org.chromium.base;

import android.content.Context;

public final class ContextUtils {

    private static Context sApplicationContext;

    private ContextUtils() {}

    public static void initApplicationContext(Context appContext) {
        sApplicationContext = appContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
