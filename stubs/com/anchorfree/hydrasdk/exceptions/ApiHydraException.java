// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.exceptions;

/** A refusal of the VPN backend; its content is the backend's error code. */
public class ApiHydraException extends HydraException {

    private final String mContent;

    public ApiHydraException(String content) {
        super(content);
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
