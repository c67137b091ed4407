// Small working replacement for RoxieMobile androidcommons (no registry serves it).
package com.roxiemobile.androidcommons.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Constants {

    private Constants() {}

    public static final class Charsets {
        public static final Charset UTF_8 = StandardCharsets.UTF_8;
    }
}
