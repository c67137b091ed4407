// Small working replacement for RoxieMobile androidcommons (no registry serves it): writes each
// call to Logcat through android.util.Log.
package com.roxiemobile.androidcommons.logging;

import android.util.Log;

public final class LogcatLogger implements Logger.Contract {

    @Override public void v(String tag, String msg) { Log.v(tag, msg); }
    @Override public void d(String tag, String msg) { Log.d(tag, msg); }
    @Override public void i(String tag, String msg) { Log.i(tag, msg); }
    @Override public void w(String tag, String msg) { Log.w(tag, msg); }
    @Override public void w(String tag, String msg, Throwable e) { Log.w(tag, msg, e); }
    @Override public void w(String tag, Throwable e) { Log.w(tag, e); }
    @Override public void e(String tag, String msg) { Log.e(tag, msg); }
    @Override public void e(String tag, String msg, Throwable e) { Log.e(tag, msg, e); }
    @Override public void e(String tag, Throwable e) { Log.e(tag, String.valueOf(e), e); }
}
