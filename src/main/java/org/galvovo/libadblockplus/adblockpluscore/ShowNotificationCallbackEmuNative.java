package org.galvovo.libadblockplus.adblockpluscore;

import com.roxiemobile.androidcommons.diagnostics.Guard;

import java.util.concurrent.ConcurrentHashMap;

import org.galvovo.libadblockplus.ShowNotificationCallback;

/**
 * Represents an emulation of the native layer for accessing with a ShowNotificationCallback interface.
 */
public final class ShowNotificationCallbackEmuNative implements ShowNotificationCallbackNative {

    //region Fields

    private final ConcurrentHashMap<Long, ShowNotificationCallback> mMap = new ConcurrentHashMap<>();

    //endregion

    //region Singleton

    static ShowNotificationCallbackEmuNative shared() {
        return SingletonHolder.SHARED_INSTANCE;
    }

    private ShowNotificationCallbackEmuNative() {}

    private static class SingletonHolder {
        private static final ShowNotificationCallbackEmuNative SHARED_INSTANCE = new ShowNotificationCallbackEmuNative();
    }

    //endregion

    //region ShowNotificationCallbackNative implementation

    @Override
    public long ctor(Object object) {
        // instanceof is false for null, so a null argument is rejected here too.
        Guard.isTrue(object instanceof ShowNotificationCallback,
                String.format("`object` is not instance of `%s`.", ShowNotificationCallback.class.getSimpleName()));

        // Generate ptr
        long ptr = PointerGenerator.next();

        // Put to the map
        ShowNotificationCallback showNotificationCallback = (ShowNotificationCallback) object;
        // Registering the same callback twice stores it under two keys. Each key must be released
        // with its own dtor.
        mMap.put(ptr, showNotificationCallback);

        return ptr;
    }

    /**
     * An unknown pointer is ignored.
     */
    @Override
    public void dtor(long ptr) {
        // Delete from the map
        mMap.remove(ptr);
    }

    //endregion

    //region Methods

    ShowNotificationCallback getOrThrow(long ptr) {
        // A pointer that was never created or was already passed to dtor makes Guard throw.
        final ShowNotificationCallback object = mMap.get(ptr);
        Guard.notNull(object, "`object` is null");
        return object;
    }

    //endregion
}
