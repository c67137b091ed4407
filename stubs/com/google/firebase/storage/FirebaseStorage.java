// Small working replacement for Firebase Storage (no registry serves it): gs://bucket/path names
// the file bucket/path under the folder that the system property "firebase.storage.dir" names
// (default "storage" in the working directory). Answers are Tasks of play-services-tasks.
package com.google.firebase.storage;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseStorage {

    public static final String ROOT_PROPERTY = "firebase.storage.dir";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final Executor mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FirebaseStorage");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Files are read once from the folder, so there is nothing to retry. */
    public void setMaxDownloadRetryTimeMillis(long maxTransferRetryMillis) {
    }

    /** @throws IllegalArgumentException when the URL is not of the form gs://bucket/path. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null || !fullUrl.startsWith("gs://") || fullUrl.indexOf('/', 5) < 0) {
            throw new IllegalArgumentException("The storage URL must have the form gs://bucket/path: " + fullUrl);
        }
        File root = new File(System.getProperty(ROOT_PROPERTY, "storage"));
        return new StorageReference(this, new File(root, fullUrl.substring(5)));
    }
}
