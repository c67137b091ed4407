/*
 * Holds a data object as the subscription kind of JS value. SubscriptionEmuNative looks these
 * values up by handle in the JS value registry and forwards each subscription call to them.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import kotlin.NotImplementedError;

/**
 * Represents an emulated native Subscription class.
 */
final class SubscriptionEmu extends JsValueEmu {

    //region Object lifetime

    SubscriptionEmu(Object data) {
        // The data is kept by JsValueEmu; this class adds only the type that SubscriptionEmuNative
        // checks for.
        super(data);
    }

    //endregion

    //region Public methods


    boolean isAcceptableAds() {
        throw new NotImplementedError();
    }

    boolean isDisabled() {
        throw new NotImplementedError();
    }

    boolean isListed() {
        throw new NotImplementedError();
    }

    boolean isUpdating() {
        throw new NotImplementedError();
    }

    boolean operatorEquals(long subscriptionPtr) {
        throw new NotImplementedError();
    }

    void addToList() {
        throw new NotImplementedError();
    }

    void removeFromList() {
        throw new NotImplementedError();
    }

    void setDisabled(boolean disabled) {
        throw new NotImplementedError();
    }

    void updateFilters() {
        throw new NotImplementedError();
    }

    //endregion
}
