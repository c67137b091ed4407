// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk;

public interface StartListener {
    void onStartRequired(long delay);
}
