// Small working replacement for RoxieMobile androidcommons (no registry serves it).
package com.roxiemobile.androidcommons.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {}

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static <T> List<T> safeUnmodifiableList(List<T> list) {
        return (list == null) ? Collections.<T>emptyList() : Collections.unmodifiableList(list);
    }
}
