package com.prisarel.chat;

import org.bukkit.Server;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public interface ChatHandler extends ChannelHandle, Listener {

  @Override
  default void register(Object host) {
    // The host must be a BukkitPluginHost, or this throws ClassCastException; events register
    // under the plugin it returns.
    JavaPlugin plugin = ((BukkitPluginHost) host).getCooldown();
    Server server = plugin.getServer();
    PluginManager pluginManager = server.getPluginManager();
    pluginManager.registerEvents(this, plugin);
  }
}
