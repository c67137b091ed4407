package org.galvovo.libadblockplus;

/**
 * Part of the native API; the emulated engine shows no notifications, so it has no members.
 */
public class Notification {

    /**
     * This has no constants, so null is the only Type value.
     */
    public enum Type {
    }
}
