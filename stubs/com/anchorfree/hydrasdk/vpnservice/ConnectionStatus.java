// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.vpnservice;

import com.anchorfree.vpnsdk.userprocess.ConnectionAttemptId;

public final class ConnectionStatus {

    private final ConnectionAttemptId mConnectionAttemptId;

    public ConnectionStatus(ConnectionAttemptId connectionAttemptId) {
        mConnectionAttemptId = connectionAttemptId;
    }

    public ConnectionAttemptId getConnectionAttemptId() {
        return mConnectionAttemptId;
    }
}
