// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory;

/** An inventory; it knows the holder it was made for. */
public interface Inventory {
    InventoryHolder getHolder();
}
