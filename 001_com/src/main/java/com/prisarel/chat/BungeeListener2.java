/*
 * Lets a chat event handler register itself as a proxy listener; register needs the owner to be a
 * Plugin.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface BungeeListener2 extends ChatEventSupport, Listener {
   @Override
   default <T> void register(T owner) {
      // Any owner that is not a Plugin throws ClassCastException here.
      Plugin plugin = (Plugin)owner;
      plugin.getProxy().getPluginManager().registerListener(plugin, this);
   }
}
