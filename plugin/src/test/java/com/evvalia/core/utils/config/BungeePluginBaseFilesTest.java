package com.evvalia.core.utils.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BungeePluginBase's config files: loadFile creates the file in the data folder (empty when no resource is
 * bundled) and records its name once, for reloads.
 */
class BungeePluginBaseFilesTest {

    static final LoaderBootstrap BOOTSTRAP = new LoaderBootstrap() {
        public PluginInfo pluginInfo() { return new PluginInfo("bungee-files", null, null, false, false); }
        public void load() { }
        public void enable() { }
        public void disable() { }
        public void reload() { }
        public String getName() { return "bungee-files"; }
        public Object getPlugin() { return null; }
    };

    @TempDir
    Path folder;

    @Test
    void createsTheFileAndRecordsItOnce() {
        BungeePluginBase plugin = new BungeePluginBase(null, BOOTSTRAP) {
            @Override
            public File getDataFolder() {
                return folder.toFile();
            }
        };
        try {
            File file = plugin.loadFile("settings");
            plugin.loadFile("settings");

            assertTrue(file.isFile());
            assertTrue(file.toPath().startsWith(folder));
            assertEquals(1, plugin.getLoadedFiles().size());
        } finally {
            plugin.invalidate();
        }
    }
}
