package com.evvalia.core.utils.bukkit.download;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.utils.encrypted.EncryptedPluginConfig;
import com.evvalia.core.utils.jarloader.bootstrap.CoreLoaderHook;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * A library plug-in on a Bukkit server, as the core sees it: its configs, commands, listeners, database and
 * cache manager.
 */
public class BukkitPluginLoader extends PluginLoader {

    /** False while a plug-in the core needs is missing from the server. */
    public static boolean loaded;

    private static CoreLoaderHook hook;

    private AbstractCacheManager manager;

    public BukkitPluginLoader(Object plugin, LoaderBootstrap loaderBootstrap) {
        super(plugin, loaderBootstrap);
    }

    /** Called when the core loads, with the hook its jar loader works through. */
    public static void init(CoreLoaderHook loaderHook) {
        hook = loaderHook;
        loaded = true;
    }

    public static CoreLoaderHook getHook() {
        return hook;
    }

    /** The Bukkit plug-in (main class) tasks and listeners are registered for. */
    public Plugin getPlugin() {
        return (Plugin) getPlatformLoader();
    }

    /** Whether this server sits behind a BungeeCord proxy that the core runs on as well. */
    public boolean isBungeeMode() {
        return PluginLoader.isBungeeDetect();
    }

    public AbstractCacheManager getManager() {
        return manager;
    }

    public void setManager(AbstractCacheManager manager) {
        this.manager = manager;
    }

    /** Creates the command and adds it to the server's command map under this plug-in's name. */
    public void registerCommand(Class commandClass) {
        try {
            BukkitCommand command = (BukkitCommand) commandClass.getDeclaredConstructor().newInstance();
            CommandMap commandMap = (CommandMap) Bukkit.getServer().getClass().getMethod("getCommandMap")
                    .invoke(Bukkit.getServer());
            commandMap.register(getName().toLowerCase(), command);
        } catch (Exception e) {
            getLoggingProvider().severe("Could not register command " + commandClass.getSimpleName() + ": " + e);
        }
    }

    /** Creates each listener and registers it with the server. */
    public void registerEvents(Class[] listenerClasses) {
        for (Class listenerClass : listenerClasses) {
            try {
                Listener listener = (Listener) listenerClass.getDeclaredConstructor().newInstance();
                Bukkit.getPluginManager().registerEvents(listener, getPlugin());
            } catch (Exception e) {
                getLoggingProvider().severe("Could not register listener " + listenerClass.getSimpleName() + ": " + e);
            }
        }
    }

    @Override
    public PluginConfig getConfig(String name) {
        String fileName = name.endsWith(".yml") ? name : name + ".yml";
        PluginConfig config = getLoadedConfigs().getIfPresent(fileName);
        if (config != null) {
            return config;
        }
        File file = new File(getDataFolder(), fileName);
        try {
            config = new EncryptedPluginConfig(this, file, YamlConfiguration.loadConfiguration(file));
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        if (!getLoadedFiles().contains(fileName)) {
            getLoadedFiles().add(fileName);
        }
        getLoadedConfigs().put(fileName, config);
        return config;
    }

    @Override
    public PluginConfig getDefaultConfig() {
        return getConfig("config");
    }

    @Override
    public void onReload() {
        clearLoadedConfigs();
        getLoadedFiles().forEach(this::getConfig);
        getLoaderBootstrap().reload();
    }

    @Override
    public void shutdown() {
        invalidate();
    }
}
