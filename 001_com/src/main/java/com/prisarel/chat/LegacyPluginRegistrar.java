package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface LegacyPluginRegistrar extends Listener, ChatEventSupport {

    @Override
    default <T> void register(T plugin) {
        Plugin plug = (Plugin) plugin;
        plug.getProxy().getPluginManager().registerListener(plug, this);
    }
}
