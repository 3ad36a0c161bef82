package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface EventRegistrar4 extends ChatEventSupport, Listener {

  @Override
    default <T> void register(T plugin) {
        // The argument must be a ChatPlugin; anything else fails this cast with a
        // ClassCastException.
        Plugin realPlugin = (ChatPlugin) plugin;
        realPlugin.getServer().getPluginManager().registerEvents(this, realPlugin);
    }
}
