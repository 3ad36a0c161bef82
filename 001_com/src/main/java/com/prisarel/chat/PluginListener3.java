/*
 * Registers this listener with the proxy's plugin manager for the owning plugin; the owner must be
 * a Plugin or the cast throws ClassCastException.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface PluginListener3 extends ChatEventSupport, Listener {
   @Override
   default <T> void registerWith(T owner) {
      Plugin plugin = (Plugin)owner;
      plugin.getProxy().getPluginManager().registerListener(plugin, this);
   }
}
