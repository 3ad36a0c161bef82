package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * Listener for public and private chat messages, each delivered with the LegacyChat instance.
 */
public interface ChatMessageListener2 extends TagReplacerBase {

    void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat chat);
    void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat chat);

}
