// Small working replacement for Chromium's FileUtils (no registry serves it).
package org.chromium.base;

import java.io.File;

public final class FileUtils {

    private FileUtils() {}

    /** Deletes a file, or a folder with all it holds. */
    public static boolean recursivelyDeleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursivelyDeleteFile(child);
            }
        }
        return file.delete();
    }

    /** Schedules the file for deletion when the process exits; never throws. */
    public static void forceDeleteOnExitQuietly(File file) {
        try {
            file.deleteOnExit();
        } catch (RuntimeException ignored) {
        }
    }
}
