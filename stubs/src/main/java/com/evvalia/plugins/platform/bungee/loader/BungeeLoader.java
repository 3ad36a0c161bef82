// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bungee.loader;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.BootstrapFactory;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * The BungeeCord main class of a plug-in built on the library: it creates the plug-in's bootstrap (by class
 * name, constructor taking this loader) and hands load, enable and disable on to it.
 */
public abstract class BungeeLoader extends Plugin {
    private final String bootstrapClass;
    private LoaderBootstrap bootstrap;
    private PluginLoader bungeePluginLoader;

    protected BungeeLoader(String bootstrapClass) {
        this.bootstrapClass = bootstrapClass;
    }

    @Override
    public void onLoad() {
        bootstrap = BootstrapFactory.create(bootstrapClass, BungeeLoader.class, this);
        bootstrap.load();
    }

    @Override
    public void onEnable() {
        if (bootstrap == null) return;
        if (bungeePluginLoader != null) bungeePluginLoader.setEnabled(true);
        bootstrap.enable();
    }

    @Override
    public void onDisable() {
        if (bootstrap == null) return;
        bootstrap.disable();
        if (bungeePluginLoader != null) bungeePluginLoader.shutdown();
    }

    public LoaderBootstrap getLoaderBootstrap() {
        return bootstrap;
    }

    /** The library's loader of this plug-in, set by the plug-in when it loads. */
    public PluginLoader getBungeePluginLoader() {
        return bungeePluginLoader;
    }

    public void setBungeePluginLoader(PluginLoader bungeePluginLoader) {
        this.bungeePluginLoader = bungeePluginLoader;
    }
}
