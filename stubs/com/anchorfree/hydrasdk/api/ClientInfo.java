// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.api;

public final class ClientInfo {

    private ClientInfo() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder baseUrl(String baseUrl) { return this; }
        public Builder carrierId(String carrierId) { return this; }
        public ClientInfo build() { return new ClientInfo(); }
    }
}
