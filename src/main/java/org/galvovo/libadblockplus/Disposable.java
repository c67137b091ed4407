package org.galvovo.libadblockplus;

/**
 * An object that holds a native resource until it is disposed.
 */
public interface Disposable {
    /**
     * Releases the held resource, so callers stop using the object after this.
     */
    void dispose();
}
