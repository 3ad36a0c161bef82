package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

/**
 * Listener receiving both public and private chat messages together with the plugin instance.
 */
public interface ChatListener extends TagReplacerBase {

    /**
     * Receive {@link PublicMessageEvent public chat messages}.
     *
     * @param event Public chat message event.
     * @param chat  Instance of {@code nChat}.
     */
    void onPublicMessage(PublicMessageEvent event, nChat chat);

    /**
     * Receive {@link PrivateMessageEvent private chat messages}.
     *
     * @param event Private chat message event.
     * @param chat  Instance of {@code nChat}.
     */
    void onPrivateMessage(PrivateMessageEvent event, nChat chat);

}
