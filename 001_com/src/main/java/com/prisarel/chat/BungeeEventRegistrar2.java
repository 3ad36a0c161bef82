/*
 * Default register casts the given object to a BungeeCord Plugin and adds this instance to that
 * proxy's listener registry.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface BungeeEventRegistrar2 extends Listener, ChatEventSupport {
   @Override
   default <T> void register(T plugin) {
      Plugin bungeePlugin = (Plugin)plugin;
      bungeePlugin.getProxy().getPluginManager().registerListener(bungeePlugin, this);
   }
}
