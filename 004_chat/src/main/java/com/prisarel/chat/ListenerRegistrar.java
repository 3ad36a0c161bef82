/*
 * Lets a Bukkit Listener install itself. install casts the bootstrap to AbstractBukkitBootstrap,
 * throwing ClassCastException for any other type, and registers this listener with that plugin's
 * PluginManager.
 */
package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface ListenerRegistrar
extends Installable,
Listener {
    @Override
    default public void install(Object bootstrap) {
        JavaPlugin plugin = ((AbstractBukkitBootstrap)bootstrap).getPlugin();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
}
