/*
 * When handled with a PluginHost context, registers this listener with the proxy's plugin manager
 * under the host's owning plugin.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface PluginListenerRegistrar extends MessageHandler2, Listener {
  @Override
  default void handle(final Object context) {
    // Any other context type fails here with a ClassCastException.
    final PluginHost host = (PluginHost) context;
    final Plugin plugin = host.getOwner();
    plugin.getProxy().getPluginManager().registerListener(plugin, this);
  }
}
