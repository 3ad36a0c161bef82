// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;

import org.bukkit.Material;

/** A stack of items of one type; on Paper it is also the source of its item hover. */
public class ItemStack implements Cloneable, HoverEventSource<HoverEvent.ShowItem> {
    private Material type;
    private int amount;
    private org.bukkit.inventory.meta.ItemMeta meta;
    private short durability;
    private java.util.Map<org.bukkit.enchantments.Enchantment, Integer> enchantments = new java.util.LinkedHashMap<>();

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

    /** The damage (old servers: the variant) of this stack. */
    public void setDurability(short durability) {
        this.durability = durability;
    }

    public short getDurability() {
        return durability;
    }

    /** Adds the enchantment at any level, without checking that it fits the item. */
    public void addUnsafeEnchantment(org.bukkit.enchantments.Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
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

    /** Paper: the stack in a storable form (here its id, amount and extra data as text). */
    public byte[] serializeAsBytes() {
        return (type.getKey() + " " + amount + (meta == null ? "" : " " + meta)).getBytes(StandardCharsets.UTF_8);
    }

    /** Paper: the hover that shows this stack. */
    @Override
    public HoverEvent<HoverEvent.ShowItem> asHoverEvent(UnaryOperator<HoverEvent.ShowItem> op) {
        return HoverEvent.showItem(op.apply(HoverEvent.ShowItem.showItem(Key.key(type.getKey().toString()), amount)));
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.enchantments = new java.util.LinkedHashMap<>(enchantments);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
