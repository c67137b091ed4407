/*
 * Implements NotificationNative without a map of its own. Notifications are NotificationEmu values
 * created through JsValueEmuNative.ctor and stored in that map. Each interface call looks the
 * pointer up there, checks the class and forwards to the same-named NotificationEmu method.
 * Releasing a notification therefore goes through JsValueEmuNative.dtor.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import com.roxiemobile.androidcommons.diagnostics.Guard;

import java.util.List;

import org.galvovo.libadblockplus.Notification;

public final class NotificationEmuNative implements NotificationNative {

    // Singleton
    // ------------------------------------------------------------------------

    static NotificationEmuNative shared() {
        return NotificationEmuNative.SingletonHolder.SHARED_INSTANCE;
    }

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    private NotificationEmuNative() {
        // Prevent direct instantiation
    }

    // ------------------------------------------------------------------------
    // Storage of pointers
    // ------------------------------------------------------------------------

    NotificationEmu getOrThrow(long ptr) {
        JsValueEmu value = JsValueEmuNative.shared().getOrThrow(ptr);
        // The check uses exact class equality, not instanceof, so a plain JsValueEmu or any
        // subclass of NotificationEmu under the same pointer is rejected by Guard before the cast.
        Guard.equal(value.getClass(), NotificationEmu.class,
                String.format("`jsValue` is not instance of `%s`.", NotificationEmu.class.getSimpleName()));
        return (NotificationEmu) value;
    }

    // ------------------------------------------------------------------------
    // Implements NotificationNative
    // ------------------------------------------------------------------------

    // TODO Do not intercept here all the calls to the implementation object of the NotificationEmu class in the future

    @Override
    public List<String> getLinks(long ptr) {
        return getOrThrow(ptr).getLinks();
    }

    @Override
    public String getMessageString(long ptr) {
        return getOrThrow(ptr).getMessageString();
    }

    @Override
    public String getTitle(long ptr) {
        return getOrThrow(ptr).getTitle();
    }

    @Override
    public Notification.Type getType(long ptr) {
        return getOrThrow(ptr).getType();
    }

    @Override
    public void markAsShown(long ptr) {
        getOrThrow(ptr).markAsShown();
    }

    // Implementation of Functor
    // -------------------------

    long ctor(Object object) {
        // The returned pointer is a JsValueEmuNative key and is valid for lookups in both classes.
        return JsValueEmuNative.shared().ctor(NotificationEmu.class, object);
    }

    // Singleton Helper
    // ----------------

    private static class SingletonHolder {
        private static final NotificationEmuNative SHARED_INSTANCE =
                new NotificationEmuNative();
    }
}
