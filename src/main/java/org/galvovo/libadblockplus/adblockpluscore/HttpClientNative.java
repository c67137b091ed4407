package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.ServerResponse;

/**
 * The native layer behind the HttpClient class; HttpClientEmuNative emulates it.
 */
public interface HttpClientNative {

    /**
     * ptr names the callback object; HttpClientEmu has these same two methods without it.
     */
    void callbackDtor(long ptr);

    void callbackOnFinished(long ptr, ServerResponse response);
}
