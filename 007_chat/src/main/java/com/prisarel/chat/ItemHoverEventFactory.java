/*
 * Wraps the display text in an AdventureChatComponent carrying the ItemStack's own hover event, so
 * hovering the text shows the item.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import net.kyori.adventure.text.event.HoverEventSource;

import org.bukkit.inventory.ItemStack;

public class ItemHoverEventFactory implements ChatItemHandlerProvider {
  @Nullable
  @Override
  public ChatComponent findHandler(String toShow, ItemStack item) {
    return new AdventureChatComponent(toShow).withHoverEvent((HoverEventSource) item.asHoverEvent());
  }
}
