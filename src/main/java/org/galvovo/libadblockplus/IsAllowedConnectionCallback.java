package org.galvovo.libadblockplus;

/**
 * Part of the native API; the emulated engine takes no IsAllowedConnectionCallback, so it has no members.
 */
public interface IsAllowedConnectionCallback {
}
