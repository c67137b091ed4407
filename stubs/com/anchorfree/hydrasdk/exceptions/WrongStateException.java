// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.exceptions;

public class WrongStateException extends HydraException {
    public WrongStateException(String message) {
        super(message);
    }
}
