/*
 * Sends log calls to Crashlytics. Every level writes a breadcrumb line through Crashlytics.log
 * with the matching android.util.Log priority, and warnings and errors also record a non-fatal
 * exception. A call is dropped silently when its tag is null, or when its message is null in the
 * overloads that take one. Plain warning and error messages are wrapped in a private exception
 * whose top stack frames are trimmed before it is recorded. Calls that pass a Throwable record it
 * unchanged.
 */
package org.galvovo.libadblockplus.android.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.roxiemobile.androidcommons.logging.Logger;

public final class CrashlyticsLogger implements Logger.Contract {

    @Override
    public void v(String tag, String msg) {
        if (tag != null && msg != null) {
            Crashlytics.log(Log.VERBOSE, tag, msg);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (tag != null && msg != null) {
            Crashlytics.log(Log.DEBUG, tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg) {
        if (tag != null && msg != null) {
            Crashlytics.log(Log.INFO, tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (tag != null && msg != null) {
            // The exception only carries a stack trace and a readable title; tag "Net" with
            // message "timeout" gives "Net: timeout".
            Exception e = new LogEventException(tag + ": " + msg);

            Crashlytics.log(Log.WARN, tag, msg);
            Crashlytics.logException(cleanException(e));
        }
    }

    @Override
    public void w(String tag, String msg, Throwable e) {
        if (tag != null && msg != null) {
            Crashlytics.log(Log.WARN, tag, msg + " " + e.getMessage());
            Crashlytics.logException(e);
        }
    }

    @Override
    public void w(String tag, Throwable e) {
        if (tag != null) {
            // Only the tag is checked here; the throwable's message becomes the breadcrumb text,
            // and the throwable itself is recorded as given.
            Crashlytics.log(Log.WARN, tag, e.getMessage());
            Crashlytics.logException(e);
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (tag != null && msg != null) {
            Exception e = new LogEventException(tag + ": " + msg);

            Crashlytics.log(Log.ERROR, tag, msg);
            Crashlytics.logException(cleanException(e));
        }
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        if (tag != null && msg != null) {
            Crashlytics.log(Log.ERROR, tag, msg + " " + e.getMessage());
            Crashlytics.logException(e);
        }
    }

    @Override
    public void e(String tag, Throwable e) {
        if (tag != null) {
            Crashlytics.log(Log.ERROR, tag, e.getMessage());
            Crashlytics.logException(e);
        }
    }

    // region Helpers

    /**
     * Drops the topmost stack frames that belong to the logging calls themselves.
     */
    private static Throwable cleanException(Throwable e) {
        // With ten frames the result keeps the last six. With fewer than four the array size goes
        // negative, that exception is swallowed, and e comes back with its trace untouched.
        try {
            final StackTraceElement[] stackTrace = e.getStackTrace();
            final int dropStackTraceItems = 4;

            final StackTraceElement[] result = new StackTraceElement[stackTrace.length - dropStackTraceItems];
            System.arraycopy(stackTrace, dropStackTraceItems, result, 0, result.length);

            e.setStackTrace(result);
        } catch (Throwable ignored) {
        }
        return e;
    }

    // endregion Helpers


    private static class LogEventException extends Exception {

        LogEventException(String detailMessage) {
            super(detailMessage);
        }
    }
}
