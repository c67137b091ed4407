package org.galvovo.libadblockplus.adblockpluscore;

import kotlin.NotImplementedError;

import org.galvovo.libadblockplus.ServerResponse;

/**
 * Represents an emulated native HttpClient callback.
 */
final class HttpClientEmu extends AbstractObjectEmu {

    //region Public methods

    void callbackDtor() {
        throw new NotImplementedError();
    }

    void callbackOnFinished(ServerResponse response) {
        throw new NotImplementedError();
    }

    //endregion
}
