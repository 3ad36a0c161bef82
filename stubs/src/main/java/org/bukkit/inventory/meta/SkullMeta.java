// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory.meta;

/** The extra data of a head item (the server keeps its profile in a field of its own class). */
public interface SkullMeta extends ItemMeta {
}
