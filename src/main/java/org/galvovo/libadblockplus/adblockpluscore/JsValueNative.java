/*
 * Declares the native calls on one JS value, keyed by its pointer; JsValue uses asString and dtor.
 * Arguments and property values are passed as pointers of other values.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import java.util.List;
import org.galvovo.libadblockplus.JsValue;

/**
 * The native layer behind the JsValue class; JsValueEmuNative emulates it.
 */
public interface JsValueNative {

    boolean asBoolean(long ptr);

    JsValue call(long ptr, long[] args);

    JsValue call(long ptr, long[] args, long thiz);

    JsValue getProperty(long ptr, String name);

    List<JsValue> asList(long ptr);

    List<String> getOwnPropertyNames(long ptr);

    long asLong(long ptr);

    String asString(long ptr);

    String getJsClass(long ptr);

    /**
     * JsValue.dispose calls this, so the pointer is not to be used again once it returns.
     */
    void dtor(long ptr);

    void setProperty(long ptr, String name, long value);

    boolean isNull(long ptr);

    boolean isArray(long ptr);

    boolean isBoolean(long ptr);

    boolean isFunction(long ptr);

    boolean isNumber(long ptr);

    boolean isObject(long ptr);

    boolean isString(long ptr);

    boolean isUndefined(long ptr);
}
