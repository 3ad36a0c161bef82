package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

public interface MessageEventListener extends TagReplacerBase {

  /**
   * Each handler gets both the event and the nChat instance.
   */
  void onPrivateMessage(PrivateMessageEvent event, nChat instance);

  void onPublicMessage(PublicMessageEvent event, nChat instance);
}
