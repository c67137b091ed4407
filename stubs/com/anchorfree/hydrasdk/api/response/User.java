// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.api.response;

public final class User {
}
