package org.galvovo.libadblockplus.adblockpluscore;

/**
 * Represents an emulation of the native layer for creating Filter objects. A filter is a JS value
 * holding the filter text, so it lives in JsValueEmuNative's map and is released with it.
 */
final class FilterEmuNative {

    //region Singleton

    static FilterEmuNative shared() {
        return SingletonHolder.SHARED_INSTANCE;
    }

    private FilterEmuNative() {}

    private static class SingletonHolder {
        private static final FilterEmuNative SHARED_INSTANCE = new FilterEmuNative();
    }

    //endregion

    //region Methods

    long ctor(String text) {
        // The filter is stored as a plain JsValueEmu, so its asString and dispose go through
        // JsValueEmuNative.
        return JsValueEmuNative.shared().ctor(JsValueEmu.class, text);
    }

    //endregion
}
