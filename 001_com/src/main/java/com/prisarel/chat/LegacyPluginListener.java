package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface LegacyPluginListener extends Listener, ChatEventSupport {

    /**
     * The argument must be a BungeeCord Plugin; any other type fails here with ClassCastException.
     */
    @Override
    default <T> void register(T plugin) {
        Plugin pl = ((Plugin) plugin);
        pl.getProxy().getPluginManager().registerListener(pl, this);
    }
}
