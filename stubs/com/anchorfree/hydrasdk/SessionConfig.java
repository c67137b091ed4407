// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk;

import com.anchorfree.hydrasdk.vpnservice.credentials.AppPolicy;

import java.util.Collections;
import java.util.List;

public final class SessionConfig {

    private final String mReason;
    private final String mVirtualLocation;
    private final List<String> mApps;

    private SessionConfig(Builder builder) {
        mReason = builder.mReason;
        mVirtualLocation = builder.mVirtualLocation;
        mApps = builder.mApps;
    }

    public String getReason() { return mReason; }
    public String getVirtualLocation() { return mVirtualLocation; }
    public AppPolicy getAppPolicy() { return mApps.isEmpty() ? AppPolicy.forAll() : AppPolicy.forApps(mApps); }

    public static final class Builder {
        private String mReason = "";
        private String mVirtualLocation = "";
        private List<String> mApps = Collections.emptyList();

        public Builder withReason(String reason) { mReason = reason; return this; }
        public Builder withVirtualLocation(String location) { mVirtualLocation = location; return this; }
        public Builder forApps(List<String> apps) { mApps = apps; return this; }
        public SessionConfig build() { return new SessionConfig(this); }
    }
}
