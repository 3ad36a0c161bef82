// Stand-in for a Bukkit server (CraftBukkit), part of the minimal host that runs the plug-in jar.
package org.bukkit.craftbukkit;

import java.util.Arrays;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** An inventory: a fixed number of slots, its holder and its title. */
final class CraftInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    CraftInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public synchronized void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        }
        Arrays.fill(slots, null);
        System.arraycopy(items, 0, slots, 0, items.length);
    }
}
