package com.prisarel.chat;

import lombok.Generated;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener2 implements ListenerRegistrar {
   private final nChat plugin;
   private static int notifyEnabled = (256 >>> 104 | 256 << ~104 + 1) & ~0;

   @EventHandler
   public void onPlayerQuit(PlayerQuitEvent event) {
      Player player = event.getPlayer();
      ChatUser user = this.plugin.getUserManager().getUser(player);
      ChannelSession session = ChannelSession.remove(user);
      ChannelRules.untrack(user);
      if (session != null) {
         this.plugin.getScheduler(notifyEnabled != 0).run(() -> {
            this.plugin.getStorage().save(user.getId(), session.getData());
         });
      }

   }

   @EventHandler
   public void onPlayerJoin(PlayerJoinEvent event) {
      ChatUser user = this.plugin.getUserManager().getUser(event.getPlayer());
      ChannelSession.load(this.plugin.getStorage(), this.plugin.getSettings(), user);
   }

   @Generated
   public PlayerListener2(nChat plugin) {
      this.plugin = plugin;
   }
}
