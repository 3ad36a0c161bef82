package com.evvalia.core.platform.bungee;

import com.evvalia.core.platform.bungee.commands.AltsCommand;
import com.evvalia.core.platform.bungee.commands.LeafCommand;
import com.evvalia.core.platform.bungee.manager.CacheManager;
import com.evvalia.core.utils.config.BungeePluginBase;
import com.evvalia.core.utils.jarloader.users.CoreUserDatabase;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * The core plug-in on a BungeeCord proxy (the proxy side of {@link com.evvalia.core.platform.bukkit.EvvaLia}):
 * it makes the core's plug-in loader, its cache manager, and registers the alts command and the main command
 * (plug-in info and version sub-commands).
 */
public final class EvvaLia implements LoaderBootstrap {

    private static EvvaLia instance;

    private final BungeeLoader loader;
    private BungeePluginBase pluginLoader;

    public EvvaLia(BungeeLoader loader) {
        this.loader = loader;
        instance = this;
    }

    public static EvvaLia getInstance() {
        return instance;
    }

    @Override
    public PluginInfo pluginInfo() {
        return new PluginInfo(getName(), new String[0], null, false, false);
    }

    @Override
    public void load() {
        pluginLoader = new BungeePluginBase(loader, this) {
        };
        loader.setBungeePluginLoader(pluginLoader);
    }

    @Override
    public void enable() {
        pluginLoader.initConfigName();

        CacheManager cacheManager = new CacheManager(pluginLoader);
        cacheManager.setUserDatabase(new CoreUserDatabase(pluginLoader));
        cacheManager.setup();

        pluginLoader.registerCommand(AltsCommand.class);
        pluginLoader.registerCommand(LeafCommand.class);
    }

    @Override
    public void disable() {
        // the loader shuts the core's plug-in loader down (listeners and commands unregistered)
    }

    @Override
    public void reload() {
        // BungeePluginBase.onReload has re-read every config before it calls this
    }

    @Override
    public String getName() {
        return loader.getDescription().getName();
    }

    @Override
    public Plugin getPlugin() {
        return loader;
    }

    public BungeePluginBase getPluginLoader() {
        return pluginLoader;
    }
}
