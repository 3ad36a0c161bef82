/*
 * Registers the implementing listener with the Bukkit plugin manager when handled.
 */
package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginRegistrar extends MessageHandler2, Listener {
    @Override
    default void handle(Object plugin) {
        // The argument must be a BukkitChatBootstrap, otherwise the cast throws
        // ClassCastException.
        JavaPlugin bukkitPlugin = ((BukkitChatBootstrap) plugin).getBukkitLoader();
        bukkitPlugin.getServer().getPluginManager().registerEvents(this, bukkitPlugin);
    }
}
