// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.api;

public final class AuthMethod {

    private AuthMethod() {}

    public static AuthMethod anonymous() {
        return new AuthMethod();
    }
}
