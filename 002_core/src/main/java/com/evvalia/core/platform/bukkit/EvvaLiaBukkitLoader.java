package com.evvalia.core.platform.bukkit;

import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;

/**
 * Bukkit entry point of the core plug-in; names the bootstrap class the library's loader creates.
 */
public class EvvaLiaBukkitLoader extends BukkitLoader {

    public EvvaLiaBukkitLoader() {
        super("com.evvalia.core.platform.bukkit.EvvaLia");
    }
}
