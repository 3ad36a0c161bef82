package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

/**
 * Receives public and private message events together with the owning plugin.
 */
public interface ChatMessageListener3 extends TagReplacerBase {
   void handlePublicMessage(PublicMessageEvent event, nChat plugin);

   void handlePrivateMessage(PrivateMessageEvent event, nChat plugin);
}
