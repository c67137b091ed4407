// Small working replacement for RoxieMobile androidcommons (no registry serves it): the state
// checks the models call in validate(). A failed check throws CheckException, an Exception that
// callers catch as such.
package com.roxiemobile.androidcommons.diagnostics;

import android.text.TextUtils;

public final class Check {

    private Check() {}

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new CheckException(message);
        }
    }

    public static void notBlank(String value, String message) {
        isTrue(value != null && !TextUtils.isEmpty(value.trim()), message);
    }

    public static final class CheckException extends RuntimeException {
        CheckException(String message) {
            super(message);
        }
    }
}
