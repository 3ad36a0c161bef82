package com.prisarel.chat;

import net.essentialsx.api.v2.events.discord.DiscordChatMessageEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

public class DiscordChatListener implements ListenerBase {

   private final nChat plugin;
   private static int cancelFlag = (33554432 >>> 25 | 33554432 << -25) & ~0;

   @EventHandler(
      priority = EventPriority.LOWEST
   )
   public void onDiscordChat(DiscordChatMessageEvent e) {
      ChatSession data = ChatSession.sessionOf(this.plugin.getChannels().getHolder(e.getPlayer()));
      Integer hash = data.getHash();
      if (hash != null && e.getMessage().hashCode() == hash) {
         e.setCancelled(cancelFlag != 0);
         data.setHash((Integer)null);
      }

   }

   public DiscordChatListener(nChat plugin) {
      this.plugin = plugin;
   }
}
