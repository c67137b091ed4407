package org.galvovo.libadblockplus.adblockpluscore;

/**
 * The native layer behind the ShowNotificationCallback class; ShowNotificationCallbackEmuNative emulates it.
 */
public interface ShowNotificationCallbackNative {

    /**
     * Wraps a Java callback object and returns its pointer; dtor releases it.
     */
    long ctor(Object object);

    void dtor(long ptr);
}
