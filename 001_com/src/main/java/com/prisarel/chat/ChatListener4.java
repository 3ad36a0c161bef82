package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * Receives both public and private message events along with the owning LegacyChat instance.
 */
public interface ChatListener4 extends LegacyNameable {

    void onPublicMessage(LegacyPublicMessageEvent event, LegacyChat LegacyChat);

    void onPrivateMessage(LegacyPrivateMessageEvent event, LegacyChat LegacyChat);
}
