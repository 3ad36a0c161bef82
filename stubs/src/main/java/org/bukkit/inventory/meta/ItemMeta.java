// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory.meta;

/** The extra data of an item stack (name, lore...); the chat only looks its methods up by name. */
public interface ItemMeta {
}
