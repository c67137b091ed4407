package org.galvovo.libadblockplus.adblockpluscore;

import android.util.LongSparseArray;

import com.roxiemobile.androidcommons.diagnostics.Guard;

/**
 * Represents a map that contains the correspondence of an unique pointer to an objects.
 */
final class PointerObjectMap<T extends AbstractObjectEmu> {

    //region Fields

    private final LongSparseArray<T> mMap = new LongSparseArray<>();

    //endregion

    //region Methods

    /**
     * Puts an object into the map with its pointer as the key.
     *
     * @return The object's pointer.
     */
    long put(final T object) {
        Guard.notNull(object, "`object` is null");
        // The key is the object's own ptr(). A second object with the same ptr() replaces the
        // first.
        final long key = object.ptr();
        synchronized (mMap) {
            mMap.put(key, object);
            return key;
        }
    }

    /**
     * Returns an object by the specified key, or {@code null} if an object is not found.
     *
     * @return Found object, otherwise {@code null}.
     */
    T get(final long key) {
        synchronized (mMap) {
            return mMap.get(key);
        }
    }

    /**
     * Returns an object by the specified key, respectively throws an exception if an object is not found.
     *
     * @return Found object.
     */
    T getOrThrow(final long key) {
        // A missing key yields null, which Guard turns into an exception.
        final T object = get(key);
        Guard.notNull(object, "`object` is null");
        return object;
    }

    /**
     * Removes an object by the specified key.
     */
    T remove(final long key) {
        synchronized (mMap) {
            // Reading and deleting under one lock means that of two concurrent removes, only one
            // gets the object back.
            final T object = mMap.get(key);
            mMap.delete(key);
            return object;
        }
    }

    //endregion
}
