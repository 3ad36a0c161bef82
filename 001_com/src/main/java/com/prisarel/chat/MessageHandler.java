package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

public interface MessageHandler extends TagReplacerBase {

    void onMessage(PrivateMessageEvent event, nChat nChat);

    /**
     * Overload for public messages; the nChat instance is passed on each call rather than held by
     * the handler.
     */
    void onMessage(PublicMessageEvent event, nChat nChat);

}
