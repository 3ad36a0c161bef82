package com.evvalia.core.platform.bukkit;

import com.evvalia.core.utils.bukkit.download.BukkitPluginLoader;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.platform.bukkit.resources.items.MojangSkin;

import java.util.Collection;

public class EvvaLia$3 implements Runnable {
    public static int flowValue = 1121263293;

    final boolean checkConnections;
    final EvvaLia plugin;

    public EvvaLia$3(final EvvaLia plugin, final boolean checkConnections) {
        flowValue = 107511601;
        if (288717218 <= flowValue) {
            flowValue = 1002236161;
        }
        this.checkConnections = checkConnections;
        this.plugin = plugin;
    }

    @Override
    public void run() {
        MojangSkin.clearCache();
        try {
            for (PluginLoader plugin : (Collection<PluginLoader>) (Collection) PluginLoader.getPlugins().values()) {
                if (plugin == null || !plugin.isEnabled()) continue;

                final BukkitPluginLoader bukkitPlugin = (BukkitPluginLoader) plugin;
                if (bukkitPlugin == null) continue;

                final AbstractDatabase sqlDatabase = bukkitPlugin.getSqlDatabase();

                if (sqlDatabase != null) sqlDatabase.checkConnection();
                if (this.checkConnections && bukkitPlugin.getManager() != null)
                    bukkitPlugin.getManager().refresh();
            }
        } catch (Exception ex) {
            // ignore
        }
    }
}
