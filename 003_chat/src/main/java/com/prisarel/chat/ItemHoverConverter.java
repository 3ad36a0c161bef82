/*
 * Builds a chat hover event that shows a Bukkit item, carrying its namespaced type key, stack size
 * and metadata.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.hover.content.Item;

import org.bukkit.inventory.ItemStack;

public class ItemHoverConverter extends HoverTextBuilder {

    @SuppressWarnings("deprecation")
    @Override
    @Nullable
    public HoverEvent createHoverEvent(ItemStack itemStack) {
        // An item with metadata contributes its string form as the NBT tag; one without passes
        // null instead.
        ItemTag itemTag = ItemTag.ofNbt(itemStack.getItemMeta() != null ? itemStack.getItemMeta().getAsString() : null);
        // The type key prints as namespace:key, for example minecraft:diamond.
        return new HoverEvent(
                HoverEvent.Action.SHOW_ITEM,
                new Item(itemStack.getType().getKey().toString(), itemStack.getAmount(), itemTag)
        );
    }
}
