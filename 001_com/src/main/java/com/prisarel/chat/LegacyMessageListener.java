package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * This interface is used for interpreting the received message.
 */
public interface LegacyMessageListener extends LegacyNameable {
    /**
     * Called for each public message with the event and the plugin instance.
     */
    void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat nchat);

    /**
     * Called for each private message, receiving the same plugin instance.
     */
    void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat nchat);
}
