// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory;

/** The inventory a player carries. */
public interface PlayerInventory extends Inventory {
}
