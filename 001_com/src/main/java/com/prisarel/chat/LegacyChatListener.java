package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * Listener receiving both public and private chat messages together with the plugin instance.
 */
public interface LegacyChatListener extends TagReplacerBase {

    /**
     * Receive {@link LegacyPublicMessageEvent public chat messages}.
     *
     * @param event Public chat message event.
     * @param chat  Instance of {@code LegacyChat}.
     */
    void onPublicMessage(LegacyPublicMessageEvent event, LegacyChat chat);

    /**
     * Receive {@link LegacyPrivateMessageEvent private chat messages}.
     *
     * @param event Private chat message event.
     * @param chat  Instance of {@code LegacyChat}.
     */
    void onPrivateMessage(LegacyPrivateMessageEvent event, LegacyChat chat);

}
