/*
 * Wraps an arbitrary Java object as an emulated JavaScript value, which JsValueEmuNative stores by
 * pointer and forwards JsValueNative calls to. Null and String contents are recognised by isNull,
 * isString and asString. Subclasses such as NotificationEmu are created through the same
 * reflective constructor path and live in the same map.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import java.util.List;

import kotlin.NotImplementedError;

import org.galvovo.libadblockplus.Disposable;
import org.galvovo.libadblockplus.JsValue;

class JsValueEmu extends AbstractObjectEmu {

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------

    private Object mObject;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    JsValueEmu(Object object) {
        // JsValueEmuNative.ctor finds this constructor reflectively by its single Object
        // parameter, so each subclass must declare a constructor with exactly that signature. The
        // object may be null, which isNull then reports.
        mObject = object;
    }

    // ------------------------------------------------------------------------
    // Implements AbstractObjectEmu
    // ------------------------------------------------------------------------

    @Override
    public void dispose() {
        // Disposal passes to the wrapped object when it is Disposable. Other contents, including
        // null, get no cleanup.
        if (mObject instanceof Disposable) {
            ((Disposable) mObject).dispose();
        }
    }

    // ------------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------------

    boolean asBoolean() {
        // TODO Implement
        throw new NotImplementedError();
    }

    JsValue call(long[] args) {
        // TODO Implement
        throw new NotImplementedError();
    }

    JsValue call(long[] args, long thiz) {
        // TODO Implement
        throw new NotImplementedError();
    }

    JsValue getProperty(String name) {
        // TODO Implement
        throw new NotImplementedError();
    }

    List<JsValue> asList() {
        // TODO Implement
        throw new NotImplementedError();
    }

    List<String> getOwnPropertyNames() {
        // TODO Implement
        throw new NotImplementedError();
    }

    long asLong() {
        // TODO Implement
        throw new NotImplementedError();
    }

    String asString() {
        // Returns the wrapped String unchanged, with no conversion from other types.
        if (mObject instanceof String) {
            return (String) mObject;
        } else {
            // TODO Implement
            throw new NotImplementedError();
        }
    }

    String getJsClass() {
        // TODO Implement
        throw new NotImplementedError();
    }

    void setProperty(String name, long value) {
        // TODO Implement
        throw new NotImplementedError();
    }

    boolean isNull() {
        // True only when the wrapped Java reference is null.
        return (mObject == null);
    }

    boolean isArray() {
        // TODO Implement
        throw new NotImplementedError();
    }

    boolean isBoolean() {
        // TODO Implement
        throw new NotImplementedError();
    }

    boolean isFunction() {
        // TODO Implement
        throw new NotImplementedError();
    }

    boolean isNumber() {
        // TODO Implement
        throw new NotImplementedError();
    }

    boolean isObject() {
        // TODO Implement
        throw new NotImplementedError();
    }

    boolean isString() {
        // Checks the Java type of the wrapped object, so a null value is not a string.
        return (mObject instanceof String);
    }

    boolean isUndefined() {
        // TODO Implement
        throw new NotImplementedError();
    }
}
