package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

/**
 * Receives both public and private message events along with the owning nChat instance.
 */
public interface ChatListener4 extends BaseChatComponent {

    void onPublicMessage(PublicMessageEvent event, nChat nChat);

    void onPrivateMessage(PrivateMessageEvent event, nChat nChat);
}
