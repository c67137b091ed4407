// Small working replacement for Firebase Storage (no registry serves it): the result of a stream
// download.
package com.google.firebase.storage;

import java.io.InputStream;

public final class StreamDownloadTask {

    private StreamDownloadTask() {}

    public static final class TaskSnapshot {

        private final InputStream mStream;

        TaskSnapshot(InputStream stream) {
            mStream = stream;
        }

        public InputStream getStream() {
            return mStream;
        }
    }
}
