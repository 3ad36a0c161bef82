package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

public interface LegacyMessageHandler extends TagReplacerBase {

    void onMessage(LegacyPrivateMessageEvent event, LegacyChat LegacyChat);

    /**
     * Overload for public messages; the LegacyChat instance is passed on each call rather than held by
     * the handler.
     */
    void onMessage(LegacyPublicMessageEvent event, LegacyChat LegacyChat);

}
