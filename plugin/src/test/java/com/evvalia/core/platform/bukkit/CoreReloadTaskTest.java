package com.evvalia.core.platform.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.utils.bukkit.download.BukkitPluginLoader;
import com.evvalia.core.utils.jarloader.users.CoreUserDatabase;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;

import org.junit.jupiter.api.Test;

/**
 * The core's hourly reload task (EvvaLia$3): with connection checks on, it refreshes the cache manager of
 * every enabled library plug-in and leaves disabled ones alone.
 */
class CoreReloadTaskTest {

    static LoaderBootstrap bootstrapNamed(String name) {
        return new LoaderBootstrap() {
            public PluginInfo pluginInfo() { return new PluginInfo(name, null, null, false, false); }
            public void load() { }
            public void enable() { }
            public void disable() { }
            public void reload() { }
            public String getName() { return name; }
            public Object getPlugin() { return null; }
        };
    }

    @Test
    void refreshesTheManagersOfEnabledPlugins() {
        BukkitPluginLoader enabled = new BukkitPluginLoader(null, bootstrapNamed("reload-task-on"));
        BukkitPluginLoader disabled = new BukkitPluginLoader(null, bootstrapNamed("reload-task-off"));
        AbstractCacheManager onManager = new AbstractCacheManager() { };
        AbstractCacheManager offManager = new AbstractCacheManager() { };
        onManager.setUserDatabase(new CoreUserDatabase(enabled));
        offManager.setUserDatabase(new CoreUserDatabase(disabled));
        enabled.setManager(onManager);
        disabled.setManager(offManager);
        enabled.setEnabled(true);
        try {
            new EvvaLia$3(null, true).run();

            assertTrue(onManager.isReady());
            assertFalse(offManager.isReady());
        } finally {
            enabled.invalidate();
            disabled.invalidate();
        }
    }
}
