/*
 * Defines how chat players, groups and commands are looked up and registered. Its one default
 * method resolves a typed name to a player, first by exact match and then by case-insensitive
 * prefix.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public interface CommandDispatcher extends CommandSource2 {
  ChatUser findPlayer(Object plugin);
  
  Lifecycle register(ChatCommandBase<?> command);
  
  boolean hasPlayer(String name);
  
  Collection<ChatUser> getPlayers();
  
  /**
   * An exact getPlayerByName hit returns at once; otherwise the result is the prefix match whose
   * length is closest to the query. For example, query "ab" against "abc" and "abcdef" gives
   * differences 1 and 4, so "abc" is chosen, and with no prefix match the result is null.
   */
  default ChatUser findByPartialName(String input) {
    ChatUser match = getPlayerByName(input);
    if (match != null)
      return match;
    int minDiff = Integer.MAX_VALUE;
    String query = input.toLowerCase(Locale.ENGLISH);
    for (ChatUser chatUser : getPlayers()) {
      String username = chatUser.getName();
      String usernameLowerCase = username.toLowerCase(Locale.ENGLISH);
      if (usernameLowerCase.startsWith(query)) {
        int diff = Math.abs(username.length() - query.length());
        // The strict less-than keeps the earliest player on ties.
        if (diff < minDiff) {
          minDiff = diff;
          match = chatUser;
        } 
        // A zero difference means the name equals the query ignoring case, so no later candidate
        // can be closer.
        if (diff == 0)
          return match; 
      } 
    } 
    return match;
  }
  
  PluginInfo[] getGroups();
  
  ChatUser getPlayerByUuid(UUID uuid);
  
  ChatUser getPlayerByName(String name);
  
  ChatLogger getStats();
  
  void reload();
}
