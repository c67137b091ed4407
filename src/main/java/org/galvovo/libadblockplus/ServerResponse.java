package org.galvovo.libadblockplus;

/**
 * Part of the native API; the emulated engine takes no ServerResponse, so it has no members.
 */
public class ServerResponse {
}
