package com.prisarel.chat;

import org.bukkit.Server;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public interface ListenerHandle extends MessageHandler2, Listener {

  @Override
  default void handle(Object host) {
    // The host must be a BukkitChatBootstrap, or this throws ClassCastException; events register
    // under the plugin it returns.
    JavaPlugin plugin = ((BukkitChatBootstrap) host).getBukkitLoader();
    Server server = plugin.getServer();
    PluginManager pluginManager = server.getPluginManager();
    pluginManager.registerEvents(this, plugin);
  }
}
