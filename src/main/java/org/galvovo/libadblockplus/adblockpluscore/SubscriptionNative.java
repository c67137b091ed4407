package org.galvovo.libadblockplus.adblockpluscore;

/**
 * The native layer behind the Subscription class; SubscriptionEmuNative emulates it.
 */
public interface SubscriptionNative {

    boolean isAcceptableAds(long ptr);

    boolean isDisabled(long ptr);

    boolean isListed(long ptr);

    boolean isUpdating(long ptr);

    /**
     * Every method takes the subscription's own pointer; operatorEquals takes a second one to
     * compare with.
     */
    boolean operatorEquals(long ptr, long subscriptionPtr);

    void addToList(long ptr);

    void removeFromList(long ptr);

    void setDisabled(long ptr, boolean disabled);

    void updateFilters(long ptr);
}
