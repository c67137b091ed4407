/*
 * Declares the native JS-engine calls, each keyed by the engine pointer. Values and callbacks go
 * in as long pointers, and results come back as JsValue wrappers.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.JsValue;

/**
 * The native layer behind the JsEngine class; JsEngineEmuNative emulates it.
 */
public interface JsEngineNative {

    void removeEventCallback(long ptr, String event);

    void setEventCallback(long ptr, String event, long callback);

    void setGlobalProperty(long ptr, String name, long value);

    void triggerEvent(long ptr, String event, long[] params);

    JsValue evaluate(long ptr, String source, String filename);

    JsValue newValue(long ptr, boolean v);

    JsValue newValue(long ptr, long v);

    JsValue newValue(long ptr, String v);
}
