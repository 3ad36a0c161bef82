package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;

public interface LegacyPrivateMessageHandler2 extends LegacyNameable {
    void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat LegacyChat);
}
