// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.RegisteredListener;

/**
 * Loads a plug-in jar in its own URLClassLoader (parent: the server's loader), reads its plugin.yml
 * and creates its main class; the data folder is the folder named after the plug-in beside the jar.
 */
public final class JavaPluginLoader implements PluginLoader {
    /** What the JavaPlugin constructor picks up while the loader creates it. */
    static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    @Override
    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            }
            try (InputStream in = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(in);
            }
        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex, "Could not read " + file);
        }
    }

    @Override
    public Plugin loadPlugin(File file) throws InvalidPluginException {
        PluginDescriptionFile description;
        try {
            description = getPluginDescription(file);
        } catch (InvalidDescriptionException ex) {
            throw new InvalidPluginException(ex);
        }
        File dataFolder = new File(file.getParentFile(), description.getName());
        URLClassLoader classLoader;
        try {
            classLoader = new URLClassLoader(description.getName(), new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        } catch (IOException ex) {
            throw new InvalidPluginException(ex);
        }
        Class<? extends JavaPlugin> mainClass;
        try {
            Class<?> found = Class.forName(description.getMain(), true, classLoader);
            if (!JavaPlugin.class.isAssignableFrom(found)) {
                throw new InvalidPluginException("main class '" + description.getMain() + "' does not extend JavaPlugin");
            }
            mainClass = found.asSubclass(JavaPlugin.class);
        } catch (ClassNotFoundException ex) {
            throw new InvalidPluginException("Cannot find main class '" + description.getMain() + "'", ex);
        } catch (LinkageError ex) {
            throw new InvalidPluginException("Cannot load main class '" + description.getMain() + "'", ex);
        }
        PENDING.set(new Object[] {this, server, description, dataFolder, file, classLoader});
        try {
            return mainClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            throw new InvalidPluginException("Abnormal plugin type", cause);
        } catch (Throwable ex) {
            throw new InvalidPluginException("Abnormal plugin type", ex);
        } finally {
            PENDING.remove();
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        HandlerList.unregisterAll(plugin);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Class<? extends Event>, Set<RegisteredListener>> createRegisteredListeners(Listener listener, Plugin plugin) {
        Map<Class<? extends Event>, Set<RegisteredListener>> result = new HashMap<>();
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) {
            methods.add(m);
        }
        for (Method m : listener.getClass().getDeclaredMethods()) {
            methods.add(m);
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class<? extends Event> eventClass = (Class<? extends Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            result.computeIfAbsent(eventClass, k -> new LinkedHashSet<>())
                    .add(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
        }
        return result;
    }
}
