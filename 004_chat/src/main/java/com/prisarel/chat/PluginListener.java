/*
 * Lets a BungeeCord listener install itself: install expects a PluginContext and registers this
 * object with that plugin's proxy plugin manager.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface PluginListener extends Installable, Listener {

    @Override
    default void install(final Object object) {
        final Plugin plugin = ((PluginContext) object).getPlugin();
        plugin.getProxy().getPluginManager().registerListener(plugin, this);
    }
}
