/*
 * Default registration for chat listeners. The given object is cast to the chat plugin type, and
 * the listener is registered with that plugin's server.
 */
package com.prisarel.chat.ncore.bukkit.events;

import com.prisarel.chat.LegacyChatPlugin;
import com.prisarel.chat.ChatEventSupport;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface PluginEventRegistrar extends Listener, ChatEventSupport {

    @Override
    default <T> void register(T plugin) {
        Plugin p = (LegacyChatPlugin) plugin;
        p.getServer().getPluginManager().registerEvents(this, p);
    }

}
