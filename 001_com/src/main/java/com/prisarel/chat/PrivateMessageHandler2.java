package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;

public interface PrivateMessageHandler2 extends BaseChatComponent {
    void handlePrivateMessage(PrivateMessageEvent event, nChat nChat);
}
