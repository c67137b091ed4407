/*
 * Implements JsValueNative over one PointerObjectMap of JsValueEmu objects, which also holds
 * subclasses such as NotificationEmu, so NotificationEmuNative looks its values up here. ctor
 * instantiates the requested class reflectively around a Java object and returns its map key. Each
 * interface method resolves that key and forwards to the same-named JsValueEmu method. dtor
 * removes the value and disposes it, which in turn disposes a Disposable wrapped object.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import com.roxiemobile.androidcommons.logging.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.galvovo.libadblockplus.Disposable;
import org.galvovo.libadblockplus.JsValue;

public final class JsValueEmuNative implements JsValueNative {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    // Logger tag
    private static final String TAG = JsValueEmuNative.class.getSimpleName();

    // Singleton
    // ------------------------------------------------------------------------

    static JsValueEmuNative shared() {
        return JsValueEmuNative.SingletonHolder.SHARED_INSTANCE;
    }

    // Storage of objects
    // ------------------------------------------------------------------------

    private final PointerObjectMap<JsValueEmu> mMap;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    private JsValueEmuNative() {
        // Prevent direct instantiation
        mMap = new PointerObjectMap<>();
    }

    // ------------------------------------------------------------------------
    // Storage of pointers
    // ------------------------------------------------------------------------

    JsValueEmu getOrThrow(long ptr) {
        // Returns the stored object with its concrete class, which NotificationEmuNative checks
        // before casting.
        return mMap.getOrThrow(ptr);
    }

    // ------------------------------------------------------------------------
    // Implements JsValueNative
    // ------------------------------------------------------------------------

    // TODO Do not intercept here all the calls to the implementation object of the JsValueEmu class in the future

    @Override
    public boolean asBoolean(long ptr) {
        return getOrThrow(ptr).asBoolean();
    }

    @Override
    public JsValue call(long ptr, long[] args) {
        return getOrThrow(ptr).call(args);
    }

    @Override
    public JsValue call(long ptr, long[] args, long thiz) {
        return getOrThrow(ptr).call(args, thiz);
    }

    @Override
    public JsValue getProperty(long ptr, String name) {
        return getOrThrow(ptr).getProperty(name);
    }

    @Override
    public List<JsValue> asList(long ptr) {
        return getOrThrow(ptr).asList();
    }

    @Override
    public List<String> getOwnPropertyNames(long ptr) {
        return getOrThrow(ptr).getOwnPropertyNames();
    }

    @Override
    public long asLong(long ptr) {
        return getOrThrow(ptr).asLong();
    }

    @Override
    public String asString(long ptr) {
        return getOrThrow(ptr).asString();
    }

    @Override
    public String getJsClass(long ptr) {
        return getOrThrow(ptr).getJsClass();
    }

    @Override
    public void dtor(long ptr) {
        // Here dtor is part of the JsValueNative interface. It serves every stored subclass, so
        // notifications are released through it as well.
        Disposable object = mMap.remove(ptr);
        if (object != null) {
            object.dispose();
        }
    }

    @Override
    public void setProperty(long ptr, String name, long value) {
        getOrThrow(ptr).setProperty(name, value);
    }

    @Override
    public boolean isNull(long ptr) {
        return getOrThrow(ptr).isNull();
    }

    @Override
    public boolean isArray(long ptr) {
        return getOrThrow(ptr).isArray();
    }

    @Override
    public boolean isBoolean(long ptr) {
        return getOrThrow(ptr).isBoolean();
    }

    @Override
    public boolean isFunction(long ptr) {
        return getOrThrow(ptr).isFunction();
    }

    @Override
    public boolean isNumber(long ptr) {
        return getOrThrow(ptr).isNumber();
    }

    @Override
    public boolean isObject(long ptr) {
        return getOrThrow(ptr).isObject();
    }

    @Override
    public boolean isString(long ptr) {
        return getOrThrow(ptr).isString();
    }

    @Override
    public boolean isUndefined(long ptr) {
        return getOrThrow(ptr).isUndefined();
    }

    // Implementation of Functor
    // -------------------------

    long ctor(Class<? extends JsValueEmu> klass, Object object) {

        // This initial value is never returned, because the only way to skip put is an exception
        // that is rethrown.
        long result = 0;

        try {
            // Requires a declared constructor taking exactly one Object, and a class lacking it
            // ends in NoSuchMethodException.
            Constructor<? extends JsValueEmu> ctor = klass.getDeclaredConstructor(Object.class);
            JsValueEmu value = ctor.newInstance(object);

            // Registration happens only after construction succeeds, so a failing constructor
            // leaves no map entry.
            result = mMap.put(value);

        } catch (NoSuchMethodException | IllegalAccessException |
                 InstantiationException | InvocationTargetException exception) {
            // The reflective failure is logged and then rethrown unchecked.
            // InvocationTargetException wraps an exception thrown inside the constructor itself.
            Logger.w(TAG, exception);
            throw new RuntimeException(exception);
        }

        return result;
    }

    // Singleton Helper
    // ----------------

    private static class SingletonHolder {
        private static final JsValueEmuNative SHARED_INSTANCE =
                new JsValueEmuNative();
    }
}
