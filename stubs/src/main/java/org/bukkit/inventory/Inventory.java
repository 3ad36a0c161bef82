// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory;

/** An inventory; it knows the holder it was made for. */
public interface Inventory {
    InventoryHolder getHolder();

    /** A copy of the slots; an empty slot is null. */
    ItemStack[] getContents();

    /** Fills the slots from the array, in order; slots past its end are emptied. */
    void setContents(ItemStack[] items);
}
