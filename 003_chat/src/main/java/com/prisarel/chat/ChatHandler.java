package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/*
 * A Bukkit listener that registers itself with the host plugin's plugin manager.
 */
public interface ChatHandler extends ObjectCallback, Listener {

    @Override
    default void accept(Object host) {
        JavaPlugin plugin = ((PluginHost) host).getLoader();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

}
