package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

/**
 * Receives both public and private chat events together with the owning plugin.
 */
public interface ChatMessageHandler extends BaseChatComponent {

  void onPublicMessage(PublicMessageEvent event, nChat plugin);

  void onPrivateMessage(PrivateMessageEvent event, nChat plugin);
}
