/*
 * Keeps VelocityPlayerResolver's shared cache of wrapped players in step with proxy sessions: each
 * login adds a wrapper built with the proxy, and each disconnect removes it.
 */
package com.prisarel.chat;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SessionListener implements VelocityListener {

  private final ProxyServer proxy;

  /**
   * Runs last, so other disconnect handlers can still find the cached wrapper.
   */
  @Subscribe(order = PostOrder.LAST)
  public void onDisconnect(DisconnectEvent e) {
    VelocityPlayerResolver.cache.remove(e.getPlayer());
  }

  /**
   * Runs first, so the wrapper is cached before other login handlers look it up.
   */
  @Subscribe(order = PostOrder.FIRST)
  public void onLogin(LoginEvent e) {
    Player vp = e.getPlayer();
    VelocityPlayerResolver.cache.put(vp, VelocityPlayerResolver.wrap(proxy, vp));
  }
}
