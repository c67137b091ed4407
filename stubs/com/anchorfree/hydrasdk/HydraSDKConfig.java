// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk;

public final class HydraSDKConfig {

    private HydraSDKConfig() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder observeNetworkChanges(boolean observe) { return this; }
        public Builder captivePortal(boolean check) { return this; }
        public Builder moveToIdleOnPause(boolean move) { return this; }
        public HydraSDKConfig build() { return new HydraSDKConfig(); }
    }
}
