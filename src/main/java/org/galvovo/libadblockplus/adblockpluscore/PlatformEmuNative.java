/*
 * Keeps a registry of emulated platform objects keyed by long handles, standing in for the native
 * side. ctor builds a PlatformEmu and stores it in the one map under the handle it reports, and
 * every other interface method resolves that handle through getOrThrow and forwards the call. dtor
 * removes the entry before disposing it, so later calls with the same handle fail in getOrThrow.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.AppInfo;
import org.galvovo.libadblockplus.Disposable;
import org.galvovo.libadblockplus.FileSystem;
import org.galvovo.libadblockplus.HttpClient;
import org.galvovo.libadblockplus.IsAllowedConnectionCallback;
import org.galvovo.libadblockplus.LogSystem;

/**
 * Represents an emulation of the native layer for accessing with a Platform class.
 */
public final class PlatformEmuNative implements PlatformNative {

    //region Fields

    private final PointerObjectMap<PlatformEmu> mMap = new PointerObjectMap<>();

    //endregion

    //region Singleton

    static PlatformEmuNative shared() {
        // The holder class is loaded only on first call, so the one instance is created lazily and
        // once.
        return SingletonHolder.SHARED_INSTANCE;
    }

    /**
     * Private so that shared() is the only way to reach the map.
     */
    private PlatformEmuNative() {}

    private static class SingletonHolder {
        private static final PlatformEmuNative SHARED_INSTANCE = new PlatformEmuNative();
    }

    //endregion

    //region Platform implementation

    @Override
    public long ctor(LogSystem logSystemNative, FileSystem fileSystemNative, HttpClient webRequestNative, String userJsDirectory) {
        // Create object
        PlatformEmu object = new PlatformEmu(logSystemNative, fileSystemNative, webRequestNative, userJsDirectory);

        // Put to the map
        return mMap.put(object);
    }

    /**
     * If setUpJsEngine was not called first, the platform creates its JS engine here with a
     * default AppInfo and a zero isolate provider.
     */
    @Override
    public long getJsEnginePtr(long ptr) {
        PlatformEmu object = getOrThrow(ptr);
        return object.getJsEnginePtr();
    }

    /**
     * An unknown or already destroyed handle makes remove return null, so a second dtor call does
     * nothing.
     */
    @Override
    public void dtor(long ptr) {
        // Delete from the map
        Disposable object = mMap.remove(ptr);

        // Dispose
        if (object != null) {
            // Disposing destroys the filter engine before the JS engine it was built on.
            object.dispose();
        }
    }

    /**
     * Creates the filter engine on first call, building the JS engine first if needed; later calls
     * reuse it.
     */
    @Override
    public void ensureFilterEngine(long ptr) {
        PlatformEmu object = getOrThrow(ptr);
        object.ensureFilterEngine();
    }

    @Override
    public void setUpFilterEngine(long ptr, IsAllowedConnectionCallback isSubscriptionDownloadAllowedNative) {
        PlatformEmu object = getOrThrow(ptr);
        object.setUpFilterEngine(isSubscriptionDownloadAllowedNative);
    }

    /**
     * Has effect only before a JS engine exists; once one exists, even a default one, the new
     * arguments are ignored.
     */
    @Override
    public void setUpJsEngine(long ptr, AppInfo appInfo, long v8IsolateProviderPtr) {
        PlatformEmu object = getOrThrow(ptr);
        object.setUpJsEngine(appInfo, v8IsolateProviderPtr);
    }

    //endregion

    //region Methods

    PlatformEmu getOrThrow(long ptr) {
        // Throws through Guard when the handle was never registered or was already removed.
        return mMap.getOrThrow(ptr);
    }

    //endregion
}
