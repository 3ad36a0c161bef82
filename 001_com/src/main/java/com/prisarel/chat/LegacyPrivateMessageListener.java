package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;

/**
 * Called with each private message event and the plugin instance.
 */
public interface LegacyPrivateMessageListener extends LegacyNameable {

    void handle(LegacyPrivateMessageEvent event, LegacyChat plugin);

}
