/*
 * Builds a SHOW_ITEM hover event for an item stack from its material key, amount and the item
 * meta's string form as NBT; a stack without meta gets a null tag.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.hover.content.Item;

import org.bukkit.inventory.ItemStack;

public class ItemHoverProvider extends ItemTooltipFormatter {
    @Nullable
    @Override
    public HoverEvent createHoverEvent(ItemStack itemStack) {
        ItemTag itemTag = ItemTag.ofNbt(itemStack.getItemMeta() == null ? null : itemStack.getItemMeta().getAsString());
        return new HoverEvent(HoverEvent.Action.SHOW_ITEM, new Item(itemStack.getType().getKey().toString(), itemStack.getAmount(), itemTag));
    }
}
