package com.evvalia.core.utils.jarloader;

import com.evvalia.plugins.PluginLoader;

/** Starts the library plug-ins the core runs itself (not legacy ones, which their host starts). */
public final class PluginJarLoader {

    private PluginJarLoader() {
    }

    /** Enables every registered non-legacy plug-in that is not running yet. */
    public static void loadPlugins() {
        for (PluginLoader plugin : PluginLoader.getPlugins().values()) {
            if (plugin.isLegacy() || plugin.isEnabled()) {
                continue;
            }
            plugin.setEnabled(true);
            plugin.getLoaderBootstrap().enable();
        }
    }
}
