package com.prisarel.chat.proxy.velocity;

import com.prisarel.chat.ConfigStore;
import com.prisarel.chat.ProxyChatBootstrap;
import com.prisarel.chat.loader.platform.VelocityLoader;

/**
 * The Velocity start named by {@code nChatVelocityLoader}: the loader creates it through
 * MemClassLoader with itself as the one argument, and it hands the plug-in's name to the Velocity
 * bootstrap, as {@code nChat} does for Bukkit. No folder held it.
 */
public class nChatVelocity extends ProxyChatBootstrap {

    public nChatVelocity(VelocityLoader loader) {
        super(loader, "nChat", new ConfigStore());
    }
}
