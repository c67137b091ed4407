package org.galvovo.libadblockplus.adblockpluscore;

import java.util.List;
import org.galvovo.libadblockplus.Notification;

/**
 * The native layer behind the Notification class; NotificationEmuNative emulates it.
 */
public interface NotificationNative {

    List<String> getLinks(long ptr);

    String getMessageString(long ptr);

    String getTitle(long ptr);

    /**
     * Notification.Type has no constants, so an implementation can only return null here.
     */
    Notification.Type getType(long ptr);

    void markAsShown(long ptr);
}
