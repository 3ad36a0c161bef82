package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;

/**
 * Called with each private message event and the plugin instance.
 */
public interface PrivateMessageListener extends BaseChatComponent {

    void handle(PrivateMessageEvent event, nChat plugin);

}
