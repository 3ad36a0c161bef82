package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

public interface MessageEventListener extends TagReplacerBase {

  /**
   * Each handler gets both the event and the LegacyChat instance.
   */
  void onPrivateMessage(LegacyPrivateMessageEvent event, LegacyChat instance);

  void onPublicMessage(LegacyPublicMessageEvent event, LegacyChat instance);
}
