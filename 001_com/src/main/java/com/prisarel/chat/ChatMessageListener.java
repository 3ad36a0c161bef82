package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

public interface ChatMessageListener extends TagReplacerBase {

    /**
     * Called for public chat with the plugin API instance.
     */
    void onPublicMessage(PublicMessageEvent e, nChat api);

    void onPrivateMessage(PrivateMessageEvent e, nChat api);
}
