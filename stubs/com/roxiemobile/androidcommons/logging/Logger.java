// Small working replacement for RoxieMobile androidcommons (no registry serves it): a shared
// logger with a level and one Contract that receives every call at or above that level.
package com.roxiemobile.androidcommons.logging;

public final class Logger {

    public enum LogLevel { Debug, Warning, Error }

    public interface Contract {
        void v(String tag, String msg);
        void d(String tag, String msg);
        void i(String tag, String msg);
        void w(String tag, String msg);
        void w(String tag, String msg, Throwable e);
        void w(String tag, Throwable e);
        void e(String tag, String msg);
        void e(String tag, String msg, Throwable e);
        void e(String tag, Throwable e);
    }

    private static final Logger SHARED = new Logger();

    private volatile LogLevel mLogLevel = LogLevel.Debug;
    private volatile Contract mLogger = new LogcatLogger();

    public static Logger shared() {
        return SHARED;
    }

    public Logger logLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
        return this;
    }

    public Logger logger(Contract logger) {
        mLogger = logger;
        return this;
    }

    public static void d(String tag, String msg) {
        Contract logger = SHARED.loggerFor(LogLevel.Debug);
        if (logger != null) logger.d(tag, msg);
    }

    public static void w(String tag, Throwable e) {
        Contract logger = SHARED.loggerFor(LogLevel.Warning);
        if (logger != null) logger.w(tag, e);
    }

    public static void e(String tag, String msg, Throwable e) {
        Contract logger = SHARED.loggerFor(LogLevel.Error);
        if (logger != null) logger.e(tag, msg, e);
    }

    public static void e(String tag, Throwable e) {
        Contract logger = SHARED.loggerFor(LogLevel.Error);
        if (logger != null) logger.e(tag, e);
    }

    private Contract loggerFor(LogLevel level) {
        return (level.compareTo(mLogLevel) >= 0) ? mLogger : null;
    }
}
