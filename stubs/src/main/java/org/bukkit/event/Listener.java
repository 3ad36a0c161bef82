// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.event;

/** Marker for classes whose @EventHandler methods are registered with the PluginManager. */
public interface Listener {
}
