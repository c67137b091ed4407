package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.FilterEngine;
import org.galvovo.libadblockplus.JsValue;
import org.galvovo.libadblockplus.Platform;

/**
 * Hands the emulated native layer to the Java classes that call it. Must run before the first
 * Platform is created.
 */
public final class GalvoVoNativesConfigurator {

    //region Singleton

    public static GalvoVoNativesConfigurator shared() {
        return SingletonHolder.SHARED_INSTANCE;
    }

    private GalvoVoNativesConfigurator() {}

    private static class SingletonHolder {
        private static final GalvoVoNativesConfigurator SHARED_INSTANCE = new GalvoVoNativesConfigurator();
    }

    //endregion

    //region Methods

    public void registerNatives() {
        // These set the static natives the wrappers call; until they run, creating a Platform
        // throws NullPointerException. The order of the three lines does not matter.
        Platform.setNative(PlatformEmuNative.shared());
        FilterEngine.setNative(FilterEngineEmuNative.shared());
        JsValue.setNative(JsValueEmuNative.shared());
    }

    //endregion
}
