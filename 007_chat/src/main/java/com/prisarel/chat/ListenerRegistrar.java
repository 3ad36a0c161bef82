/*
 * Registers the implementing object as a BungeeCord listener of the plugin taken from a
 * ChannelKind context whenever handle runs.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface ListenerRegistrar extends MessageHandler2, Listener {

  @Override
  default void handle(Object context) {
    Plugin plugin = ((ChannelKind) context).getPlugin();
    plugin.getProxy().getPluginManager().registerListener(plugin, this);
  }
}
