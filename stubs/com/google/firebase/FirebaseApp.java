// Plain stand-in for Firebase (no registry serves it): no app exists until one is initialized.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseApp {

    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private FirebaseApp() {}

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Adds another app on every call, where Firebase returns the existing default app.
        FirebaseApp app = new FirebaseApp();
        APPS.add(app);
        return app;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return Collections.unmodifiableList(new ArrayList<>(APPS));
    }
}
