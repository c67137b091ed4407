// Small working replacement for RoxieMobile androidcommons (no registry serves it).
package com.roxiemobile.androidcommons.concurrent;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtils() {}

    /** Runs at once on the main thread, otherwise posts to it. */
    public static void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }
}
