/*
 * Bungee plugin entry that forwards onLoad, onEnable and onDisable to a bootstrap created from a
 * class name, passing this loader and its base type to createLoader.
 */
package com.prisarel.chat.loader.platform;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.MemClassLoader;

import net.md_5.bungee.api.plugin.Plugin;

public abstract class BungeeLoader extends Plugin {
    private final LoaderBootstrap plugin;

    public BungeeLoader(String bootstrapClass) {
        // The new loader's parent is this plugin's own class loader.
        MemClassLoader loader = new MemClassLoader(getClass().getClassLoader());
        plugin = loader.createLoader(bootstrapClass, BungeeLoader.class, this);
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
