/*
 * Hides the soft keyboard for the window that a given view is attached to, using the system
 * input-method service.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class Utils {

    private Utils() {}

    /**
     * Hides the soft keyboard that the view's window shows, if any.
     */
    static void hideSoftwareKeyboard(View view) {
        final InputMethodManager manager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is unavailable, the keyboard stays as it is.
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
