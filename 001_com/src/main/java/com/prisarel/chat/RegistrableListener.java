package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface RegistrableListener extends Listener, ChatEventSupport {

    @Override
    default <T> void register(T t) {
        // Throws ClassCastException when the argument is not a LegacyChatPlugin.
        Plugin chatPlugin = (LegacyChatPlugin) t;
        // The plugin passed in becomes the owner of the listener registration.
        chatPlugin.getServer().getPluginManager().registerEvents(this, chatPlugin); // registrar listener
    }
}
