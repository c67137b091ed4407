package org.galvovo.libadblockplus.adblockpluscore;

import java.util.List;

import kotlin.NotImplementedError;

import org.galvovo.libadblockplus.Notification;

/**
 * Represents an emulated native Notification class.
 */
final class NotificationEmu extends JsValueEmu {

    //region Object lifetime

    NotificationEmu(Object data) {
        // Instances are built by JsValueEmuNative.ctor, called from NotificationEmuNative.ctor.
        super(data);
    }

    //endregion

    //region Public methods

    List<String> getLinks() {
        throw new NotImplementedError();
    }

    String getMessageString() {
        throw new NotImplementedError();
    }

    String getTitle() {
        throw new NotImplementedError();
    }

    Notification.Type getType() {
        throw new NotImplementedError();
    }

    void markAsShown() {
        throw new NotImplementedError();
    }

    //endregion
}
