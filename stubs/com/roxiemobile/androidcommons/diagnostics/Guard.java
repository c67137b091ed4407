// Small working replacement for RoxieMobile androidcommons (no registry serves it): the argument
// checks this project calls. A failed check throws IllegalArgumentException.
package com.roxiemobile.androidcommons.diagnostics;

import android.text.TextUtils;

public final class Guard {

    private Guard() {}

    public static void notNull(Object value, String message) {
        isTrue(value != null, message);
    }

    public static void notBlank(String value, String message) {
        isTrue(value != null && !TextUtils.isEmpty(value.trim()), message);
    }

    public static void equal(Object expected, Object actual, String message) {
        isTrue(expected == null ? actual == null : expected.equals(actual), message);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
