// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.reconnect;

import com.anchorfree.hydrasdk.StartListener;

/** Decides whether an exception of the running session asks for a restart. */
public abstract class BaseExceptionHandler {

    protected StartListener startListener;

    void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    /** @return true when this handler took the exception. */
    public abstract boolean onException(Throwable e, boolean isOnline);

    public void started() {}

    public void stopped() {}

    public void forceStart() {}
}
