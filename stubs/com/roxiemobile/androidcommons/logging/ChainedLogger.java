// Small working replacement for RoxieMobile androidcommons (no registry serves it): hands every
// call to each logger of the chain in turn.
package com.roxiemobile.androidcommons.logging;

public final class ChainedLogger implements Logger.Contract {

    private final Logger.Contract[] mLoggers;

    public ChainedLogger(Logger.Contract... loggers) {
        mLoggers = loggers.clone();
    }

    @Override public void v(String tag, String msg) { for (Logger.Contract l : mLoggers) l.v(tag, msg); }
    @Override public void d(String tag, String msg) { for (Logger.Contract l : mLoggers) l.d(tag, msg); }
    @Override public void i(String tag, String msg) { for (Logger.Contract l : mLoggers) l.i(tag, msg); }
    @Override public void w(String tag, String msg) { for (Logger.Contract l : mLoggers) l.w(tag, msg); }
    @Override public void w(String tag, String msg, Throwable e) { for (Logger.Contract l : mLoggers) l.w(tag, msg, e); }
    @Override public void w(String tag, Throwable e) { for (Logger.Contract l : mLoggers) l.w(tag, e); }
    @Override public void e(String tag, String msg) { for (Logger.Contract l : mLoggers) l.e(tag, msg); }
    @Override public void e(String tag, String msg, Throwable e) { for (Logger.Contract l : mLoggers) l.e(tag, msg, e); }
    @Override public void e(String tag, Throwable e) { for (Logger.Contract l : mLoggers) l.e(tag, e); }
}
