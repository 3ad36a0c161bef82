package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * Callback contract for public and private message events, each delivered with the LegacyChat
 * instance, on top of TagReplacerBase.
 */
public interface ChatMessageListener3 extends TagReplacerBase {
   void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat plugin);

   void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat plugin);
}
