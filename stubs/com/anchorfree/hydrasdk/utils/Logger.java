// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.utils;

import android.util.Log;

/** The SDK's logger, writing to Logcat under its name. */
public final class Logger {

    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger create(String tag) {
        return new Logger(tag);
    }

    public void debug(String format, Object... args) {
        Log.d(mTag, String.format(format, args));
    }

    public void error(Throwable e) {
        Log.e(mTag, String.valueOf(e), e);
    }
}
