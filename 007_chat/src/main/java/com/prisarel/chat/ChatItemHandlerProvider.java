/*
 * Chooses a ChatItemHandlerProvider from what ComponentFactory reports about the platform: the
 * Adventure implementation first, otherwise on Bungee a modern or legacy handler picked by server
 * version.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import org.bukkit.inventory.ItemStack;

public interface ChatItemHandlerProvider {

  @Nullable
  ChatComponent findHandler(String str, ItemStack item);

  static ChatItemHandlerProvider create() {
    if (ComponentFactory.isAdventureAvailable()) {
      return new ItemHoverEventFactory();
    } else if (ComponentFactory.isBungee()) {
      return ServerVersion.getCurrent().isAtLeast(ServerVersion.minimum)
          ? new ModernChatHandler() : new LegacyChatHandler();
    } else {
      // With neither option available create returns null, so callers must check the result.
      return null;
    }
  }
}
