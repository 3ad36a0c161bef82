package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

/**
 * This interface is used for interpreting the received message.
 */
public interface MessageListener extends BaseChatComponent {
    /**
     * Called for each public message with the event and the plugin instance.
     */
    void handlePublicMessage(PublicMessageEvent event, nChat nchat);

    /**
     * Called for each private message, receiving the same plugin instance.
     */
    void handlePrivateMessage(PrivateMessageEvent event, nChat nchat);
}
