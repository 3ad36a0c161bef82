/*
 * Supplies a default register that casts its argument to a BungeeCord Plugin and registers this
 * object as a listener with that plugin's manager.
 */
package com.prisarel.chat.ncore.bungee.events;

import com.prisarel.chat.ChatEventSupport;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface ListenerRegistrar extends Listener, ChatEventSupport {

    @Override
    default <T> void register(T plugin) {
        Plugin p = (Plugin) plugin;
        p.getProxy().getPluginManager().registerListener(p, this);
    }

}
