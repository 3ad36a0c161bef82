// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Turns a plug-in file into a Plugin and switches it on and off. */
public interface PluginLoader {
    Plugin loadPlugin(File file) throws InvalidPluginException;

    PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException;

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);

    /** The registrations of a listener's @EventHandler methods, by event class. */
    Map<Class<? extends Event>, Set<RegisteredListener>> createRegisteredListeners(Listener listener, Plugin plugin);
}
