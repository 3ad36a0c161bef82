package com.prisarel.chat;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the libraries a plug-in of this older form needs: a library is the jar
 * {@code <artifact>-<version>.jar} in the "libraries" folder of the plug-in's core folder, opened
 * once in a class loader below the plug-in's.
 */
public class DependencyManager {

    private final PlatformPlugin<?> plugin;
    private final Map<String, Boolean> loaded = new ConcurrentHashMap<>();
    private final List<URLClassLoader> loaders = new CopyOnWriteArrayList<>();

    public DependencyManager(PlatformPlugin<?> plugin) {
        this.plugin = plugin;
    }

    /** Loads the library; false when its jar is missing or cannot be added. */
    public boolean loadDependency(String group, String artifact, String version) {
        String key = group + ":" + artifact + ":" + version;
        return loaded.computeIfAbsent(key, k -> load(artifact, version));
    }

    /** Loads a class from the plug-in or from one of the loaded libraries. */
    public Class<?> findClass(String name) throws ClassNotFoundException {
        for (URLClassLoader loader : loaders) {
            try {
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
                // not in this library
            }
        }
        return Class.forName(name, true, plugin.getClass().getClassLoader());
    }

    private boolean load(String artifact, String version) {
        File jar = new File(new File(plugin.getCoreFolder(), "libraries"), artifact + "-" + version + ".jar");
        if (!jar.isFile()) {
            return false;
        }
        try {
            loaders.add(new URLClassLoader(new URL[] {jar.toURI().toURL()}, plugin.getClass().getClassLoader()));
            return true;
        } catch (MalformedURLException e) {
            LegacyChatMessenger.logException("Could not load " + jar.getName(), e);
            return false;
        }
    }
}

