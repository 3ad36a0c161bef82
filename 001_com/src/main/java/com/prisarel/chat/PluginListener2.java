package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface PluginListener2 extends Listener, ChatEventSupport {
    
    @Override
    default <T> void register(final T t) {
        // t must be a LegacyChatPlugin, or this throws ClassCastException.
        final Plugin plugin = (LegacyChatPlugin)t;
        // Registers this listener's handlers under the given plugin's ownership.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
}
