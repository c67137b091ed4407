// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

public interface VpnStateListener {
    void vpnStateChanged(VPNState state);
    void vpnError(VPNException e);
}
