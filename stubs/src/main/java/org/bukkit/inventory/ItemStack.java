// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** A stack of items of one type. */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private org.bukkit.inventory.meta.ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** Whether extra data (name, lore...) was set on this stack. */
    public boolean hasItemMeta() {
        return meta != null;
    }

    /** The extra data of this stack, or null when it has none. */
    public org.bukkit.inventory.meta.ItemMeta getItemMeta() {
        return meta;
    }

    public boolean setItemMeta(org.bukkit.inventory.meta.ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public ItemStack clone() {
        try {
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
