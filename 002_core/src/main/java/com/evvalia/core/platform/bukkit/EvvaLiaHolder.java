package com.evvalia.core.platform.bukkit;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.utils.bukkit.download.BukkitPluginLoader;
import com.evvalia.core.utils.bukkit.resources.scoreboard.ScoreboardManagerImpl;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.commons.resources.kyori.platform.bukkit.BukkitAudiences;

/**
 * Holds what the core shares on a Bukkit server: its plug-in loader, cache manager, scoreboards and the
 * adventure provider.
 */
public final class EvvaLiaHolder {

    private static BukkitLoader loader;
    private static AbstractCacheManager cacheManager;
    private static ScoreboardManagerImpl scoreboardManager;
    private static BukkitAudiences adventure;

    private EvvaLiaHolder() {
    }

    /**
     * Called when the core loads: gives its Bukkit loader the core's plug-in loader and starts the cache manager.
     */
    public static void init(BukkitLoader bukkitLoader) {
        loader = bukkitLoader;
        if (bukkitLoader.getBukkitPluginLoader() == null) {
            bukkitLoader.setBukkitPluginLoader(new BukkitPluginLoader(bukkitLoader, bukkitLoader.getLoaderBootstrap()));
        }
        cacheManager = AbstractCacheManager.getInstance();
    }

    public static BukkitLoader getLoader() {
        return loader;
    }

    public static AbstractCacheManager getCacheManager() {
        return cacheManager;
    }

    public static ScoreboardManagerImpl getScoreboardManager() {
        return scoreboardManager;
    }

    public static void setScoreboardManager(ScoreboardManagerImpl manager) {
        scoreboardManager = manager;
    }

    public static BukkitAudiences getAdventure() {
        return adventure;
    }

    public static void setAdventure(BukkitAudiences audiences) {
        adventure = audiences;
    }
}
