/*
 * Callback contract for public and private chat messages, raised locally or relayed through a
 * proxy; each callback receives the event plus the nChat plugin instance.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

public interface ChatEventListener extends Named {

  /**
   * Empty default, so implementers may ignore proxy public messages; the other three callbacks are
   * abstract.
   */
  default void onProxyPublicMessage(ProxyPublicMessageEvent event, nChat plugin) {
  }

  void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin);

  void onPrivateMessage(PrivateMessageEvent event, nChat plugin);

  void onPublicMessage(PublicMessageEvent event, nChat plugin);
}
