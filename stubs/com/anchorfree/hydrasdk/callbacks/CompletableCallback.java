// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface CompletableCallback {

    CompletableCallback EMPTY = new CompletableCallback() {
        @Override public void complete() {}
        @Override public void error(HydraException error) {}
    };

    void complete();
    void error(HydraException error);
}
