package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface LegacyBungeeListener extends ChatEventSupport, Listener {

    @Override
    default <T> void register(T plugin) {
        Plugin bp = (Plugin) plugin;
        bp.getProxy().getPluginManager().registerListener(bp, this);
    }
}
