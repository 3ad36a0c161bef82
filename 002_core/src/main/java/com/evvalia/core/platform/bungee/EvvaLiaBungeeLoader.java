package com.evvalia.core.platform.bungee;

import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;

/**
 * BungeeCord entry point of the core plug-in; names the bootstrap class the library's loader creates.
 */
public class EvvaLiaBungeeLoader extends BungeeLoader {

    public EvvaLiaBungeeLoader() {
        super("com.evvalia.core.platform.bungee.EvvaLia");
    }
}
