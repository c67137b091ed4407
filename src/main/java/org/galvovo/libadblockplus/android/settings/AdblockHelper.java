/*
 * A process-wide singleton that holds the engine provider. init must run before getProvider or the
 * listener methods, because Guard rejects a null provider. Calling init again replaces the
 * provider, and listeners added to the old provider stay with it.
 */
package org.galvovo.libadblockplus.android.settings;

import android.content.Context;

import com.roxiemobile.androidcommons.diagnostics.Guard;

import java.util.Map;

import org.galvovo.libadblockplus.adblockpluscore.internal.VendorAssetsProvider;
import org.galvovo.libadblockplus.android.AdblockEngineProvider;

/**
 * Holds the app's one engine provider.
 */
public final class AdblockHelper {

    private static final AdblockHelper INSTANCE = new AdblockHelper();

    private AdblockEngineProvider mProvider;

    private AdblockHelper() {}

    public static AdblockHelper get() {
        return INSTANCE;
    }

    public synchronized boolean isInit() {
        return mProvider != null;
    }

    public synchronized AdblockHelper init(Context context, String basePath, boolean developmentBuild, String preferenceName) {
        mProvider = new AdblockEngineProvider(basePath);
        return this;
    }

    /**
     * The emulated engine filters with the vendor-assets lists, not with subscriptions: this
     * loads those lists and starts their update, so the map of preloaded files stays unused.
     */
    public AdblockHelper preloadSubscriptions(String preferenceName, Map<String, Integer> urlToResourceIdMap) {
        // The shared instance is requested only for the side effect of creating it; the return
        // value is not needed.
        VendorAssetsProvider.shared();
        return this;
    }

    /**
     * This method is not synchronized itself, but getProvider takes the lock when it reads the
     * provider.
     */
    public AdblockHelper addEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
        getProvider().addEngineCreatedListener(listener);
        return this;
    }

    public AdblockHelper addEngineDisposedListener(AdblockEngineProvider.EngineDisposedListener listener) {
        getProvider().addEngineDisposedListener(listener);
        return this;
    }

    public synchronized AdblockEngineProvider getProvider() {
        // Fails with this message when init has not yet run.
        Guard.notNull(mProvider, "AdblockHelper is not initialized");
        return mProvider;
    }
}
