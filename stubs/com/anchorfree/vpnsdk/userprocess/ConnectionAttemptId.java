// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.vpnsdk.userprocess;

public final class ConnectionAttemptId {
}
