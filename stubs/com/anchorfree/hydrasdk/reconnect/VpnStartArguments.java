// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.reconnect;

public final class VpnStartArguments {

    private final String mVirtualLocation;
    private final String mReason;

    public VpnStartArguments(String virtualLocation, String reason) {
        mVirtualLocation = virtualLocation;
        mReason = reason;
    }

    public String getVirtualLocation() { return mVirtualLocation; }
    public String getReason() { return mReason; }
}
