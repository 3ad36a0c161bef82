package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

/**
 * Listener for public and private chat messages, each delivered with the nChat instance.
 */
public interface ChatMessageListener2 extends TagReplacerBase {

    void handlePublicMessage(PublicMessageEvent event, nChat chat);
    void handlePrivateMessage(PrivateMessageEvent event, nChat chat);

}
