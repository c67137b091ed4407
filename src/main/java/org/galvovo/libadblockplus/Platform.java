/*
 * Wraps a native platform pointer that the constructor gets from the registered PlatformNative;
 * every later call passes that pointer back. setNative must run before the first constructor call,
 * because the constructor uses sNative. getFilterEngine makes sure the native filter engine exists
 * and then wraps the same pointer.
 */
package org.galvovo.libadblockplus;

import org.galvovo.libadblockplus.adblockpluscore.PlatformNative;

/**
 * Owns the JS engine and the filter engine of the native layer.
 */
public final class Platform implements Disposable {

    private static PlatformNative sNative;

    private final long mPtr;

    public static void setNative(PlatformNative platformNative) {
        sNative = platformNative;
    }

    public Platform(LogSystem logSystem, FileSystem fileSystem, HttpClient httpClient, String basePath) {
        mPtr = sNative.ctor(logSystem, fileSystem, httpClient, basePath);
    }

    public void setUpJsEngine(AppInfo appInfo) {
        sNative.setUpJsEngine(mPtr, appInfo, 0L);
    }

    public void setUpFilterEngine(IsAllowedConnectionCallback isSubscriptionDownloadAllowedCallback) {
        sNative.setUpFilterEngine(mPtr, isSubscriptionDownloadAllowedCallback);
    }

    public FilterEngine getFilterEngine() {
        sNative.ensureFilterEngine(mPtr);
        return new FilterEngine(mPtr);
    }

    @Override
    public void dispose() {
        sNative.dtor(mPtr);
    }
}
