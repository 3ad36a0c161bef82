package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * Listener for messages sent in the public chat.
 */
public interface LegacyPublicMessageListener extends LegacyNameable {

  /**
   * Called with a public message event and the plugin instance.
   *
   * @param event the public message event
   * @param plugin the plugin instance
   */
  void onPublicMessage(LegacyPublicMessageEvent event, LegacyChat plugin);
}
