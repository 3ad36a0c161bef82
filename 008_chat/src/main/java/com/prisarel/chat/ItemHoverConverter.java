/*
 * Turns a Bukkit ItemStack into a SHOW_ITEM hover event carrying the item's namespaced type key,
 * stack amount and an ItemTag built from its item meta text.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;

import org.bukkit.inventory.ItemStack;

public class ItemHoverConverter extends HoverConverter {

    /**
     * 0x4000 is 1 << 14; shift counts mask to 238 & 31 = 14 and -238 & 31 = 18, giving 1 | 0, so
     * the content array has one slot, and noHoverIndex reverses 0 to 0.
     */
    private static int contentsSize = (0x4000 >>> 238 | 0x4000 << ~238 + 1) & ~0;
    private static int noHoverIndex;

    static {
   noHoverIndex = Integer.reverse(0);
    }

    public ItemHoverConverter() {
    }

    @Override
    @Nullable
    public HoverEvent toHoverEvent(ItemStack itemStack) {
        // Items without meta pass null to ItemTag.ofNbt; otherwise getAsString supplies the tag
        // text.
        ItemTag item = ItemTag.ofNbt(itemStack.getItemMeta() == null ? null : itemStack.getItemMeta().getAsString());
        HoverEvent.Action action = HoverEvent.Action.SHOW_ITEM;
        Content[] contents = new Content[contentsSize];
        contents[noHoverIndex] = new Item(itemStack.getType().getKey().toString(), itemStack.getAmount(), item);
        return new HoverEvent(action, contents);
    }
}
