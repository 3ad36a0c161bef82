// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins;

import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.PluginClassLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.input.StreamReader;

/**
 * One plug-in built on the library: its bootstrap, folder, configs, database and update state. Every loader
 * registers itself by name in {@link #getPlugins()} until it is invalidated.
 */
public abstract class PluginLoader {
    private static final Map<String, PluginLoader> PLUGINS = new ConcurrentHashMap<>();
    private static boolean bungeeDetect;

    private final Object plugin;
    private final LoaderBootstrap loaderBootstrap;
    private final StreamReader streamReader;
    private final LoggingProvider loggingProvider;
    private final Cache<String, PluginConfig> loadedConfigs = CacheBuilder.newBuilder().build();
    private final List<String> loadedFiles = new CopyOnWriteArrayList<>();
    protected AbstractDatabase sqlDatabase;
    private boolean enabled;
    private UpdateInfo updateInfo;
    private String newVersion;

    public PluginLoader(Object plugin, LoaderBootstrap loaderBootstrap) {
        this(plugin, loaderBootstrap, null, LoggingProvider.of(loaderBootstrap.getName()));
    }

    public PluginLoader(Object plugin, LoaderBootstrap loaderBootstrap, StreamReader streamReader,
                        LoggingProvider loggingProvider) {
        this.plugin = plugin;
        this.loaderBootstrap = loaderBootstrap;
        this.streamReader = streamReader;
        this.loggingProvider = loggingProvider;
        PLUGINS.put(getName(), this);
    }

    public abstract PluginConfig getConfig(String name);

    public abstract PluginConfig getDefaultConfig();

    public abstract void onReload();

    public abstract void shutdown();

    /** Every plug-in loaded on the library, by name. */
    public static Map<String, PluginLoader> getPlugins() {
        return PLUGINS;
    }

    /** Whether the plug-ins should look for a BungeeCord proxy in front of this server. */
    public static void setBungeeDetect(boolean detect) {
        bungeeDetect = detect;
    }

    public static boolean isBungeeDetect() {
        return bungeeDetect;
    }

    public String getName() {
        return loaderBootstrap.getName();
    }

    public String getVersion() {
        if (plugin instanceof org.bukkit.plugin.Plugin) {
            return ((org.bukkit.plugin.Plugin) plugin).getDescription().getVersion();
        }
        if (plugin instanceof net.md_5.bungee.api.plugin.Plugin) {
            return ((net.md_5.bungee.api.plugin.Plugin) plugin).getDescription().getVersion();
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A legacy plug-in runs from its own jar as a plug-in of the host; the others are installed by the core. */
    public boolean isLegacy() {
        return plugin instanceof org.bukkit.plugin.Plugin || plugin instanceof net.md_5.bungee.api.plugin.Plugin;
    }

    public boolean isPremium() {
        return pluginInfo().isPremium();
    }

    public PluginInfo pluginInfo() {
        return loaderBootstrap.pluginInfo();
    }

    public LoaderBootstrap getLoaderBootstrap() {
        return loaderBootstrap;
    }

    /** The host-side loader object of this plug-in (its Bukkit or BungeeCord main class). */
    public Object getPlatformLoader() {
        return plugin;
    }

    public LoggingProvider getLoggingProvider() {
        return loggingProvider;
    }

    /** A log whose lines carry the given prefix. */
    public LoggingProvider getLoggingProvider(String prefix) {
        LoggingProvider log = loggingProvider;
        return new LoggingProvider() {
            public void info(String message) { log.info(prefix + message); }

            public void severe(String message) { log.severe(prefix + message); }

            public void error(String message) { log.error(prefix + message); }

            public void debug(String message) { log.debug(prefix + message); }

            public void setDebug(boolean debug) { log.setDebug(debug); }
        };
    }

    public PluginClassLoader getPluginClassLoader() {
        return new PluginClassLoader(plugin != null ? plugin.getClass() : getClass());
    }

    public File getDataFolder() {
        if (plugin instanceof org.bukkit.plugin.Plugin) {
            return ((org.bukkit.plugin.Plugin) plugin).getDataFolder();
        }
        if (plugin instanceof net.md_5.bungee.api.plugin.Plugin) {
            return ((net.md_5.bungee.api.plugin.Plugin) plugin).getDataFolder();
        }
        return new File("plugins", getName());
    }

    /** A resource bundled in the plug-in's jar, or null. */
    public InputStream getResource(String name) {
        ClassLoader classLoader = (plugin != null ? plugin.getClass() : getClass()).getClassLoader();
        return classLoader.getResourceAsStream(name);
    }

    public Reader getResourceAsReader(String name) {
        InputStream in = getResource(name);
        return in == null ? null : new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public Cache<String, PluginConfig> getLoadedConfigs() {
        return loadedConfigs;
    }

    public void clearLoadedConfigs() {
        loadedConfigs.invalidateAll();
    }

    /** The config file names read so far; a reload reads them again. */
    public List<String> getLoadedFiles() {
        return loadedFiles;
    }

    /** Makes sure the config exists on disk (written from the bundled default when new). */
    public void keepSaveConfig(String name) {
        getConfig(name);
    }

    public Language getLanguage() {
        return Language.language;
    }

    public AbstractDatabase getSqlDatabase() {
        return sqlDatabase;
    }

    public UpdateInfo getUpdateInfo() {
        if (updateInfo == null) {
            updateInfo = new UpdateInfo(getVersion());
        }
        return updateInfo;
    }

    public String getNewVersion() {
        return newVersion != null ? newVersion : getUpdateInfo().getLatestVersion();
    }

    /** Drops this plug-in from the library: disabled, configs forgotten, no longer listed. */
    public void invalidate() {
        enabled = false;
        loadedConfigs.invalidateAll();
        PLUGINS.remove(getName(), this);
    }
}
