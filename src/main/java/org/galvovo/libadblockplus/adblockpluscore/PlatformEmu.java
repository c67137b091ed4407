package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.AppInfo;
import org.galvovo.libadblockplus.FileSystem;
import org.galvovo.libadblockplus.HttpClient;
import org.galvovo.libadblockplus.IsAllowedConnectionCallback;
import org.galvovo.libadblockplus.LogSystem;

/**
 * Represents an emulated native Platform class.
 */
final class PlatformEmu extends AbstractObjectEmu {

    //region Fields

    private JsEngineEmu mJsEngineEmu;
    private FilterEngineEmu mFilterEngineEmu;

    //endregion

    //region Object lifetime

    PlatformEmu(LogSystem logSystemNative, FileSystem fileSystemNative, HttpClient webRequestNative, String userJsDirectory) {

    }

    //endregion

    //region Public methods

    long getJsEnginePtr() {
        // getJsEngine creates a JS engine with default AppInfo and provider 0 when none exists
        // yet, so this call never fails for lack of setup.
        return getJsEngine().ptr();
    }

    /**
     * Repeated calls reuse the filter engine created by the first call, and creating it also
     * creates the JS engine if needed.
     */
    void ensureFilterEngine() {
        getFilterEngine();
    }

    void setUpFilterEngine(IsAllowedConnectionCallback isSubscriptionDownloadAllowedNative) {
        // Create a FilterEngine instance
        getFilterEngine();
    }

    /**
     * Only the first call creates the engine. Later calls, including the implicit one from
     * getJsEngine, leave it unchanged and ignore their arguments.
     */
    void setUpJsEngine(AppInfo appInfo, long v8IsolateProviderPtr) {
        if (mJsEngineEmu == null) {
            long jsEnginePtr = JsEngineEmuNative.shared().ctor(appInfo, this, v8IsolateProviderPtr);
            mJsEngineEmu = JsEngineEmuNative.shared().getOrThrow(jsEnginePtr);
        }
    }

    //endregion

    //region Overrides

    @Override
    public void dispose() {
        // Destroy native object
        if (mFilterEngineEmu != null) {
            // The filter engine is released before the JS engine, whose pointer it was constructed
            // with.
            FilterEngineEmuNative.shared().dtor(mFilterEngineEmu.ptr());
            // Clearing the field makes a second dispose a no-op. A later getter call would build a
            // new engine.
            mFilterEngineEmu = null;
        }

        // Destroy native object
        if (mJsEngineEmu != null) {
            JsEngineEmuNative.shared().dtor(mJsEngineEmu.ptr());
            mJsEngineEmu = null;
        }
    }

    //endregion

    //region Methods

    FilterEngineEmu getFilterEngine() {
        // Lazy initialization
        if (mFilterEngineEmu == null) {
            mFilterEngineEmu = createFilterEngine();
        }
        return mFilterEngineEmu;
    }

    JsEngineEmu getJsEngine() {
        // If setUpJsEngine ran earlier, its AppInfo and provider are kept. Otherwise the defaults
        // here take effect.
        setUpJsEngine(AppInfo.builder().build(), 0);
        return mJsEngineEmu;
    }

    //endregion

    //region Private methods

    private FilterEngineEmu createFilterEngine() {
        FilterEngineEmu filterEngine;

        // Prepare JS engine
        getJsEngine();

        // Create and initialize a FilterEngine instance
        final long filterEnginePtr = FilterEngineEmuNative.shared().ctor(getJsEnginePtr());
        // Guard throws if the pointer returned by ctor does not resolve to a registered filter
        // engine.
        filterEngine = FilterEngineEmuNative.shared().getOrThrow(filterEnginePtr);

        return filterEngine;
    }

    //endregion
}
