package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface EventListenerModule extends Listener, ChatEventSupport {

    @Override
    default<T> void registerListeners(T target) {
        Plugin plugin = (LegacyChatPlugin) target;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

}
