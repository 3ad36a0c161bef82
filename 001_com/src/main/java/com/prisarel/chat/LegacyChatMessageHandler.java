package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * Receives both public and private chat events together with the owning plugin.
 */
public interface LegacyChatMessageHandler extends LegacyNameable {

  void onPublicMessage(LegacyPublicMessageEvent event, LegacyChat plugin);

  void onPrivateMessage(LegacyPrivateMessageEvent event, LegacyChat plugin);
}
