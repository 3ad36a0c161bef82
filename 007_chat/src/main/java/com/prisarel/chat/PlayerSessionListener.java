/*
 * Keeps ProxyPlayerSender.playerCache in step with who is on the Velocity proxy: a wrapped sender
 * is stored for each player at login and removed at disconnect.
 */
package com.prisarel.chat;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

public class PlayerSessionListener implements PluginListener {
   private final ProxyServer proxy;

   @Subscribe(
      order = PostOrder.FIRST
   )
   public void onLogin(LoginEvent event) {
      Player player = event.getPlayer();
      // Runs at PostOrder.FIRST, so the entry is stored before handlers with a later order run.
      ProxyPlayerSender.playerCache.put(player, ProxyPlayerSender.wrap(this.proxy, player));
   }

   @Subscribe(
      order = PostOrder.LAST
   )
   public void onDisconnect(DisconnectEvent event) {
      // Runs at PostOrder.LAST, so handlers ordered earlier still find the cached entry.
      ProxyPlayerSender.playerCache.remove(event.getPlayer());
   }

   public PlayerSessionListener(ProxyServer proxy) {
      this.proxy = proxy;
   }
}
