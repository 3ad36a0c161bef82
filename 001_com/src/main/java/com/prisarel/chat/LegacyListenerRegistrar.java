package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface LegacyListenerRegistrar extends Listener, ChatEventSupport {

    @Override
    default <T> void register(T instance) {
        Plugin plugin = (LegacyChatPlugin) instance;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

}
