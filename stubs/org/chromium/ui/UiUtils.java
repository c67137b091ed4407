// Small working replacement for Chromium's UiUtils (no registry serves it).
package org.chromium.ui;

import android.view.View;
import android.view.ViewGroup;

public final class UiUtils {

    private UiUtils() {}

    /** Adds view to container right after existing, one of its children. */
    public static void insertAfter(ViewGroup container, View view, View existing) {
        container.addView(view, container.indexOfChild(existing) + 1);
    }
}
