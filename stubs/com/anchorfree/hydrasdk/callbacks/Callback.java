// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface Callback<T> {
    void success(T result);
    void failure(HydraException error);
}
