// Small working replacement for RoxieMobile androidcommons (no registry serves it): hands on to
// commons-validator's UrlValidator with the same schemes and option bits.
package com.roxiemobile.androidcommons.data.validator;

public final class UrlValidator {

    public static final long ALLOW_LOCAL_URLS = org.apache.commons.validator.routines.UrlValidator.ALLOW_LOCAL_URLS;

    private final org.apache.commons.validator.routines.UrlValidator mValidator;

    public UrlValidator(String[] schemes, long options) {
        mValidator = new org.apache.commons.validator.routines.UrlValidator(schemes, options);
    }

    public boolean isValid(String value) {
        return mValidator.isValid(value);
    }
}
