/*
 * Implements HttpClientNative by looking each pointer up in its own PointerObjectMap of
 * HttpClientEmu objects and forwarding the callback call to the method of the same name. shared()
 * returns the one instance, which SingletonHolder builds lazily on first use.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.ServerResponse;

public final class HttpClientEmuNative implements HttpClientNative {

    // Singleton
    // ------------------------------------------------------------------------

    static HttpClientEmuNative shared() {
        return HttpClientEmuNative.SingletonHolder.SHARED_INSTANCE;
    }

    // Storage of objects
    // ------------------------------------------------------------------------

    private final PointerObjectMap<HttpClientEmu> mMap;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    private HttpClientEmuNative() {
        // Prevent direct instantiation
        mMap = new PointerObjectMap<>();
    }

    // ------------------------------------------------------------------------
    // Storage of pointers
    // ------------------------------------------------------------------------

    HttpClientEmu getOrThrow(long ptr) {
        // The pointer is a key of this class's map, not of the platform or engine maps.
        return mMap.getOrThrow(ptr);
    }

    // ------------------------------------------------------------------------
    // Implements HttpClientNative
    // ------------------------------------------------------------------------

    // TODO Do not intercept here all the calls to the implementation object of the HttpClientEmu class in the future

    @Override
    public void callbackDtor(long ptr) {
        getOrThrow(ptr).callbackDtor();
    }

    @Override
    public void callbackOnFinished(long ptr, ServerResponse response) {
        // The server response is passed on as received, without being inspected here.
        getOrThrow(ptr).callbackOnFinished(response);
    }

    // Singleton Helper
    // ----------------

    private static class SingletonHolder {
        private static final HttpClientEmuNative SHARED_INSTANCE =
                new HttpClientEmuNative();
    }
}
