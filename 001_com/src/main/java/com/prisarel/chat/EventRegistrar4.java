package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface EventRegistrar4 extends ChatEventSupport, Listener {

  @Override
    default <T> void register(T plugin) {
        // The argument must be a LegacyChatPlugin; anything else fails this cast with a
        // ClassCastException.
        Plugin realPlugin = (LegacyChatPlugin) plugin;
        realPlugin.getServer().getPluginManager().registerEvents(this, realPlugin);
    }
}
