// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.loader;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;

/** Registers a plug-in's commands and listeners with its host, class by class. */
public abstract class PluginPackageLoader {
    private final PluginLoader pluginLoader;
    private final Object plugin;

    public PluginPackageLoader(PluginLoader pluginLoader, Object plugin) {
        this.pluginLoader = pluginLoader;
        this.plugin = plugin;
    }

    public abstract void load(Class clazz);

    public PluginLoader getPluginLoader() {
        return pluginLoader;
    }

    /** The plug-in's main config, where its commands can be renamed or switched off; null if it has none. */
    public PluginConfig getConfig() {
        return pluginLoader.getDefaultConfig();
    }
}
