package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Listener whose default registration hooks this instance into the server's plugin manager.
 */
public interface EventRegistrar extends Listener, ChatEventSupport {
    @Override
    default <T> void registerEvents2(T o) {
        // The argument must be a LegacyChatPlugin, otherwise the cast throws ClassCastException.
        Plugin plugin = (LegacyChatPlugin) o;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
}
