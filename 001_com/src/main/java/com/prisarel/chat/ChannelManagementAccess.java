/*
 * Hands callers the channel manager through the chat API's unsafe accessor.
 */
package com.prisarel.chat;

public class ChannelManagementAccess {

  public ChannelManager2 getChannelManagement() {
    return LegacyChat.getApi().unsafe().getChannelManagement();
  }
}
