package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Registers this listener with the Bukkit plugin manager.
 */
public interface EventRegistrar3 extends ChatEventSupport, Listener {

    @Override
    default <T> void register(T plugin) {
        // The cast throws ClassCastException unless plugin is a LegacyChatPlugin.
        Plugin bukkitPlugin = (LegacyChatPlugin) plugin;
        bukkitPlugin.getServer().getPluginManager().registerEvents(this, bukkitPlugin);
    }
}
