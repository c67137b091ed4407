package org.galvovo.libadblockplus;

import org.galvovo.libadblockplus.adblockpluscore.JsValueNative;

/**
 * A value of the engine's JS world, addressed by its native pointer and released by dispose.
 */
public class JsValue implements Disposable {

    /**
     * This is set by setNative for all values; until then asString and dispose throw
     * NullPointerException.
     */
    private static JsValueNative sNative;

    protected final long ptr;

    public static void setNative(JsValueNative jsValueNative) {
        sNative = jsValueNative;
    }

    protected JsValue(long ptr) {
        this.ptr = ptr;
    }

    public String asString() {
        return sNative.asString(ptr);
    }

    @Override
    public void dispose() {
        sNative.dtor(ptr);
    }
}
