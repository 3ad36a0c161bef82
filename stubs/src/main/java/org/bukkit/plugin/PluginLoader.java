// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin;

import java.io.File;

/** Turns a plug-in file into a Plugin and switches it on and off. */
public interface PluginLoader {
    Plugin loadPlugin(File file) throws InvalidPluginException;

    PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException;

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);
}
