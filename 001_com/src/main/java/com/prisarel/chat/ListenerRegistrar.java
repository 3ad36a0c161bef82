package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface ListenerRegistrar extends Listener, ChatEventSupport {

    @Override
    default <T> void register(T instance) {
        Plugin plugin = (ChatPlugin) instance;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

}
