package com.evvalia.core.utils.jarloader.bootstrap.jars;

import com.evvalia.core.utils.bukkit.download.BukkitPluginLoader;
import com.evvalia.core.utils.jarloader.LoadedPluginRegistry;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Loads and enables a granted plug-in's jar on the Bukkit server. */
public final class JarPluginInstaller {

    private JarPluginInstaller() {
    }

    /**
     * Loads the jar as a plug-in of the server and enables it; false when the jar is missing or the server
     * refuses it.
     */
    public static boolean loadPlugin(String name, java.io.File file) {
        if (file == null || !file.isFile()) {
            Bukkit.getLogger().severe("No jar for " + name + ": " + file);
            return false;
        }
        try {
            Plugin plugin = Bukkit.getPluginManager().loadPlugin(file);
            if (plugin == null) {
                return false;
            }
            Bukkit.getPluginManager().enablePlugin(plugin);
            if (BukkitPluginLoader.getHook() != null) {
                BukkitPluginLoader.getHook().onInstall(new LoadedPluginRegistry(name, file));
            }
            return true;
        } catch (Exception e) {
            Bukkit.getLogger().severe("Could not load " + name + " from " + file + ": " + e);
            return false;
        }
    }
}
