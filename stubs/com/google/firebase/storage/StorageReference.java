// Small working replacement for Firebase Storage (no registry serves it): a reference to one file
// of the storage folder. A missing file fails the task with a FileNotFoundException.
package com.google.firebase.storage;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class StorageReference {

    private final FirebaseStorage mStorage;
    private final File mFile;

    StorageReference(FirebaseStorage storage, File file) {
        mStorage = storage;
        mFile = file;
    }

    /** The file's metadata, with the MD5 of its content in Base64. */
    public Task<StorageMetadata> getMetadata() {
        return Tasks.call(mStorage.mExecutor, () -> {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream input = open()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            }
            return new StorageMetadata(Base64.encodeToString(digest.digest(), Base64.NO_WRAP));
        });
    }

    /** The file's content as a stream, which the receiver reads and closes. */
    public Task<StreamDownloadTask.TaskSnapshot> getStream() {
        return Tasks.call(mStorage.mExecutor, () -> new StreamDownloadTask.TaskSnapshot(open()));
    }

    private InputStream open() throws FileNotFoundException {
        if (!mFile.isFile()) {
            // Firebase fails here with a StorageException of code ERROR_OBJECT_NOT_FOUND; this
            // stub fails with FileNotFoundException.
            throw new FileNotFoundException("Object does not exist at location: " + mFile);
        }
        return new FileInputStream(mFile);
    }
}
