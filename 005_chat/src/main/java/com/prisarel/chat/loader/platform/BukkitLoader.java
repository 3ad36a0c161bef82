/*
 * Bukkit plugin entry that forwards each server lifecycle call to a bootstrap created from a class
 * name, so the plugin's real code sits behind the LoaderBootstrap interface.
 */
package com.prisarel.chat.loader.platform;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.MemClassLoader;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitLoader extends JavaPlugin {
    private final LoaderBootstrap plugin;

    public BukkitLoader(String bootstrapClass) {
        // Built in the constructor, so plugin exists before Bukkit calls onLoad.
        MemClassLoader loader = new MemClassLoader(getClass().getClassLoader());
        plugin = loader.createLoader(bootstrapClass, BukkitLoader.class, this);
    }

    @Override
    public void onLoad() {
        plugin.load();
    }

    @Override
    public void onEnable() {
        plugin.enable();
    }

    @Override
    public void onDisable() {
        plugin.disable();
    }

    public abstract String getVersion();
}
