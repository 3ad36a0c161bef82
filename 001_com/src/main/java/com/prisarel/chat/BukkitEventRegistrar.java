package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface BukkitEventRegistrar extends ChatEventSupport, Listener {
   @Override
   default <T> void register(T plugin) {
      // plugin must be a LegacyChatPlugin, or the cast throws ClassCastException.
      Plugin bukkitPlugin = (LegacyChatPlugin)plugin;
      bukkitPlugin.getServer().getPluginManager().registerEvents(this, bukkitPlugin);
   }
}
