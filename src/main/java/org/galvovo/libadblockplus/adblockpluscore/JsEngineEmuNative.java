/*
 * Implements JsEngineNative over a PointerObjectMap of JsEngineEmu objects. ctor builds an engine
 * and returns its map key, each interface method resolves that key and forwards to the same-named
 * JsEngineEmu method, and dtor removes and disposes the engine. Unlike FilterEngineEmuNative, the
 * ptr given to the interface methods is this map's own key, not a platform pointer. The single
 * instance is created lazily through SingletonHolder.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.AppInfo;
import org.galvovo.libadblockplus.Disposable;
import org.galvovo.libadblockplus.JsValue;

public final class JsEngineEmuNative implements JsEngineNative {

    // Singleton
    // ------------------------------------------------------------------------

    static JsEngineEmuNative shared() {
        return JsEngineEmuNative.SingletonHolder.SHARED_INSTANCE;
    }

    // Storage of objects
    // ------------------------------------------------------------------------

    private final PointerObjectMap<JsEngineEmu> mMap;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    private JsEngineEmuNative() {
        // Prevent direct instantiation
        mMap = new PointerObjectMap<>();
    }

    // ------------------------------------------------------------------------
    // Storage of pointers
    // ------------------------------------------------------------------------

    JsEngineEmu getOrThrow(long ptr) {
        // Resolves a key produced by ctor, and is used by every forwarding method below.
        return mMap.getOrThrow(ptr);
    }

    // ------------------------------------------------------------------------
    // Implements JsEngineNative
    // ------------------------------------------------------------------------

    // TODO Do not intercept here all the calls to the implementation object of the JsEngineEmu class in the future

    @Override
    public void removeEventCallback(long ptr, String event) {
        // The ptr must be a key returned by ctor and not yet passed to dtor.
        getOrThrow(ptr).removeEventCallback(event);
    }

    @Override
    public void setEventCallback(long ptr, String event, long callback) {
        getOrThrow(ptr).setEventCallback(event, callback);
    }

    @Override
    public void setGlobalProperty(long ptr, String name, long value) {
        getOrThrow(ptr).setGlobalProperty(name, value);
    }

    @Override
    public void triggerEvent(long ptr, String event, long[] params) {
        getOrThrow(ptr).triggerEvent(event, params);
    }

    @Override
    public JsValue evaluate(long ptr, String source, String filename) {
        return getOrThrow(ptr).evaluate(source, filename);
    }

    @Override
    public JsValue newValue(long ptr, boolean v) {
        return getOrThrow(ptr).newValue(v);
    }

    @Override
    public JsValue newValue(long ptr, long v) {
        return getOrThrow(ptr).newValue(v);
    }

    @Override
    public JsValue newValue(long ptr, String v) {
        return getOrThrow(ptr).newValue(v);
    }

    // Implementation of Functor
    // -------------------------

    long ctor(AppInfo appInfo, PlatformEmu platform, long ptr) {
        // Returns the map key, not the ptr argument. Both values exist side by side, and only the
        // key reaches the engine through this class.
        JsEngineEmu result = new JsEngineEmu(appInfo, platform, ptr);
        return mMap.put(result);
    }

    void dtor(long ptr) {
        // Disposal happens after removal and only when the map returned an object.
        Disposable object = mMap.remove(ptr);
        if (object != null) {
            object.dispose();
        }
    }

    // Singleton Helper
    // ----------------

    private static class SingletonHolder {
        private static final JsEngineEmuNative SHARED_INSTANCE =
                new JsEngineEmuNative();
    }
}
