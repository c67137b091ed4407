/*
 * Replaces ServiceWorkerController.getInstance under Robolectric with one shared Controller that
 * does nothing: its settings are null and the client handed to it is dropped.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part that Robolectric lacks: a ServiceWorkerController that MainActivity's start can
 * hand its client to.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

    /**
     * A single instance, so every getInstance call returns the same object.
     */
    private static final Controller INSTANCE = new Controller();

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return INSTANCE;
    }

    private static final class Controller extends ServiceWorkerController {

        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
            // Callers that use these settings would get a NullPointerException.
            return null;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient client) {
        }
    }
}
