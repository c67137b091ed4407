/*
 * Gives handle-based access to emulated subscriptions without keeping its own map. ctor registers
 * the data in the shared JsValueEmuNative registry and returns that handle. Each interface method
 * resolves the handle through getOrThrow, which also checks that the stored value is a
 * subscription, then forwards the call. A handle must therefore come from ctor before any other
 * method is used with it.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import com.roxiemobile.androidcommons.diagnostics.Guard;

/**
 * Represents an emulation of the native layer for accessing with a Subscription class.
 */
public final class SubscriptionEmuNative implements SubscriptionNative {

    //region Singleton

    static SubscriptionEmuNative shared() {
        // The holder class loads on first call, so the one instance is created lazily and once.
        return SingletonHolder.SHARED_INSTANCE;
    }

    /**
     * Private so that shared() is the only way to get the instance.
     */
    private SubscriptionEmuNative() {}

    private static class SingletonHolder {
        private static final SubscriptionEmuNative SHARED_INSTANCE = new SubscriptionEmuNative();
    }

    //endregion

    //region SubscriptionNative implementation

    @Override
    public boolean isAcceptableAds(long ptr) {
        SubscriptionEmu object = getOrThrow(ptr);
        return object.isAcceptableAds();
    }

    @Override
    public boolean isDisabled(long ptr) {
        SubscriptionEmu object = getOrThrow(ptr);
        return object.isDisabled();
    }

    @Override
    public boolean isListed(long ptr) {
        SubscriptionEmu object = getOrThrow(ptr);
        return object.isListed();
    }

    @Override
    public boolean isUpdating(long ptr) {
        SubscriptionEmu object = getOrThrow(ptr);
        return object.isUpdating();
    }

    @Override
    public boolean operatorEquals(long ptr, long subscriptionPtr) {
        SubscriptionEmu object = getOrThrow(ptr);
        return object.operatorEquals(subscriptionPtr);
    }

    @Override
    public void addToList(long ptr) {
        SubscriptionEmu object = getOrThrow(ptr);
        object.addToList();
    }

    @Override
    public void removeFromList(long ptr) {
        SubscriptionEmu object = getOrThrow(ptr);
        object.removeFromList();
    }

    @Override
    public void setDisabled(long ptr, boolean disabled) {
        SubscriptionEmu object = getOrThrow(ptr);
        object.setDisabled(disabled);
    }

    @Override
    public void updateFilters(long ptr) {
        SubscriptionEmu object = getOrThrow(ptr);
        object.updateFilters();
    }

    //endregion

    //region Methods

    long ctor(Object data) {
        // Passing SubscriptionEmu.class ties the stored value to the exact class that getOrThrow
        // later requires.
        return JsValueEmuNative.shared().ctor(SubscriptionEmu.class, data);
    }

    SubscriptionEmu getOrThrow(long ptr) {
        // Fails here first if the handle is unknown to the shared registry.
        JsValueEmu jsValue = JsValueEmuNative.shared().getOrThrow(ptr);
        // The check uses exact class equality, so a handle for any other kind of JS value fails
        // here rather than at the cast.
        Guard.equal(jsValue.getClass(), SubscriptionEmu.class,
                String.format("`jsValue` is not instance of `%s`.", SubscriptionEmu.class.getSimpleName()));

        // The cast cannot fail once the class check above has passed.
        return (SubscriptionEmu)jsValue;
    }

    //endregion
}
