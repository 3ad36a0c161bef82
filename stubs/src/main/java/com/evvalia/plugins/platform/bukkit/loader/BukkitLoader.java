// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.loader;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.BootstrapFactory;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Bukkit main class of a plug-in built on the library: it creates the plug-in's bootstrap (by class name,
 * constructor taking this loader) and hands load, enable and disable on to it.
 */
public abstract class BukkitLoader extends JavaPlugin {
    private final String bootstrapClass;
    private LoaderBootstrap bootstrap;
    private PluginLoader bukkitPluginLoader;
    private LoggingProvider loggingProvider;

    protected BukkitLoader(String bootstrapClass) {
        this.bootstrapClass = bootstrapClass;
    }

    @Override
    public void onLoad() {
        bootstrap = BootstrapFactory.create(bootstrapClass, BukkitLoader.class, this);
        bootstrap.load();
    }

    @Override
    public void onEnable() {
        if (bootstrap == null) return;
        if (bukkitPluginLoader != null) bukkitPluginLoader.setEnabled(true);
        bootstrap.enable();
    }

    @Override
    public void onDisable() {
        if (bootstrap == null) return;
        bootstrap.disable();
        if (bukkitPluginLoader != null) bukkitPluginLoader.invalidate();
    }

    public LoaderBootstrap getLoaderBootstrap() {
        return bootstrap;
    }

    /** The library's loader of this plug-in, set by the plug-in when it loads. */
    public PluginLoader getBukkitPluginLoader() {
        return bukkitPluginLoader;
    }

    public void setBukkitPluginLoader(PluginLoader bukkitPluginLoader) {
        this.bukkitPluginLoader = bukkitPluginLoader;
    }

    public LoggingProvider getLoggingProvider() {
        if (loggingProvider == null) loggingProvider = LoggingProvider.of(getName());
        return loggingProvider;
    }
}
