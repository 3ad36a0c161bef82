/*
 * Supplies any Argument with a default registerListener2 that registers the implementing object
 * itself as a listener with its BungeeHost's plugin.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface ListenerRegistrar extends Argument, Listener {

  @Override
  default void registerListener2(Object object) {
    BungeeHost host = (BungeeHost) object;
    Plugin plugin = host.getPlugin();
    Listener listener = this;
    plugin.getProxy().getPluginManager().registerListener(plugin, listener);
  }
}
