// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.vpnservice.connectivity;

public final class NotificationConfig {

    private NotificationConfig() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder title(String title) { return this; }
        public Builder channelId(String channelId) { return this; }
        public NotificationConfig build() { return new NotificationConfig(); }
    }
}
