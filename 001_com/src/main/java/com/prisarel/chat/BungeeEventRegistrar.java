/*
 * Lets a listener register itself on a BungeeCord proxy: the argument is cast to a proxy Plugin
 * and this object is registered through its plugin manager.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;

public interface BungeeEventRegistrar extends Listener, ChatEventSupport {

    @Override
    default <T> void register(T plugin) {
        net.md_5.bungee.api.plugin.Plugin proxyPlugin = (net.md_5.bungee.api.plugin.Plugin) plugin;
        proxyPlugin.getProxy().getPluginManager().registerListener(proxyPlugin, this);
    }

}
