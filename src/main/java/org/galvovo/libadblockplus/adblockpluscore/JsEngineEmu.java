/*
 * Emulated JavaScript engine object, created by JsEngineEmuNative.ctor from an AppInfo, a
 * PlatformEmu and a pointer, then stored in that class's pointer map. Each JsEngineNative call
 * reaching JsEngineEmuNative is looked up by its map key and forwarded to the method of the same
 * name here. Because it extends AbstractObjectEmu, JsEngineEmuNative.dtor can dispose it as a
 * Disposable once its key is removed.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import kotlin.NotImplementedError;

import org.galvovo.libadblockplus.AppInfo;
import org.galvovo.libadblockplus.JsValue;

final class JsEngineEmu extends AbstractObjectEmu {

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    JsEngineEmu(AppInfo appInfo, PlatformEmu platform, long ptr) {

    }

    // ------------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------------

    void removeEventCallback(String event) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void setEventCallback(String event, long callback) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void setGlobalProperty(String name, long value) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void triggerEvent(String event, long[] params) {
        // TODO Implement
        throw new NotImplementedError();
    }

    JsValue evaluate(String source, String filename) {
        // TODO Implement
        throw new NotImplementedError();
    }

    JsValue newValue(boolean v) {
        // TODO Implement
        throw new NotImplementedError();
    }

    JsValue newValue(long v) {
        // TODO Implement
        throw new NotImplementedError();
    }

    JsValue newValue(String v) {
        // TODO Implement
        throw new NotImplementedError();
    }
}
