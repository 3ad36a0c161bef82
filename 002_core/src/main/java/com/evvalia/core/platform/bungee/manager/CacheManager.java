package com.evvalia.core.platform.bungee.manager;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.utils.config.BungeePluginBase;

/** The core's cache manager on a BungeeCord proxy; it also knows the core's plug-in loader there. */
public class CacheManager extends AbstractCacheManager {

    private static CacheManager instance;

    private final BungeePluginBase plugin;

    public CacheManager(BungeePluginBase plugin) {
        this.plugin = plugin;
        instance = this;
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /** The core's plug-in loader on the proxy (its configs and messages). */
    public BungeePluginBase plugin() {
        return plugin;
    }
}
