/*
 * Listens at lowest priority for Discord chat events and cancels a message whose hashCode equals
 * the pending hash in the sender's channel session. It then clears that hash, so each stored hash
 * cancels at most one message.
 */
package com.prisarel.chat;

import net.essentialsx.api.v2.events.discord.DiscordChatMessageEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

public class DiscordChatListener implements ListenerHandle {

  private static int defaultFlag = Integer.reverse(Integer.MIN_VALUE);

  private final nChat chat;

  public DiscordChatListener(nChat chat) {
    this.chat = chat;
  }

  @EventHandler(priority = EventPriority.LOWEST)
  public void onDiscordChat(DiscordChatMessageEvent event) {
    ChannelSessions session = ChannelSessions.of(chat.getChannelSource().resolve(event.getPlayer()));
    Integer integer = session.getPendingHash();
    if (integer != null && event.getMessage().hashCode() == integer) {
      // defaultFlag evaluates to 1, because reversing the lone top bit moves it to bit 0, so a
      // matching message is cancelled.
      event.setCancelled(defaultFlag != 0);
      session.setPendingHash(null);
    }
  }

}
