/*
 * Lets a listener register itself on a Bukkit server by casting the argument to LegacyChatPlugin
 * and passing itself to that plugin's event manager.
 */
package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface BukkitPluginRegistrar extends Listener, ChatEventSupport {

    @Override
    default <T> void register(T plugin) {
        Plugin chatPlugin = (LegacyChatPlugin) plugin;
        chatPlugin.getServer().getPluginManager().registerEvents(this, chatPlugin);
    }

}
