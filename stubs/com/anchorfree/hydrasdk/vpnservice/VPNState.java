// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.vpnservice;

public enum VPNState {
    IDLE, CONNECTING_VPN, CONNECTING_PERMISSIONS, CONNECTING_CREDENTIALS, CONNECTED, PAUSED, DISCONNECTING, UNKNOWN
}
