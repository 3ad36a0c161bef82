package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface EventRegistrar2 extends Listener, ChatEventSupport {

  @Override
  default <T> void register(T t) {
    // Throws ClassCastException if t is not a LegacyChatPlugin.
    Plugin plugin = (LegacyChatPlugin) t;
    // Registers this listener under the given plugin, so it is unregistered when that plugin is
    // disabled.
    plugin.getServer().getPluginManager().registerEvents(this, plugin);
  }
}
