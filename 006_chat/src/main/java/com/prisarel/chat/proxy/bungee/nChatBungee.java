package com.prisarel.chat.proxy.bungee;

import com.prisarel.chat.ConfigStore;
import com.prisarel.chat.PluginHost;
import com.prisarel.chat.loader.platform.BungeeLoader;

/**
 * The BungeeCord start named by {@code nChatBungeeLoader}: the loader creates it through
 * MemClassLoader with itself as the one argument, and it hands the plug-in's name to the
 * BungeeCord bootstrap, as {@code nChat} does for Bukkit. No folder held it.
 */
public class nChatBungee extends PluginHost {

    public nChatBungee(BungeeLoader loader) {
        super(loader, "nChat", new ConfigStore());
    }
}
