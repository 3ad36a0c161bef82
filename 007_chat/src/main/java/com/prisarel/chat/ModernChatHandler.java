/*
 * Builds a show-item hover event that carries just the item's type key and amount.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;

import org.bukkit.inventory.ItemStack;

public class ModernChatHandler extends AbstractItemHoverComponent {

    private static int slot;

    /**
     * Java uses only the low five bits of an int shift distance, so this evaluates to 1: 2^21
     * shifted right 21 is 1, and shifted left 11 it overflows to 0.
     */
    private static int contentCount = (2097152 >>> 213 | 2097152 << ~213 + 1) & ~0;

    static {
        slot = Integer.reverse(0);
    }

    @Override
    @Nullable
    public HoverEvent createHoverEvent(ItemStack stack) {
        HoverEvent.Action action = HoverEvent.Action.SHOW_ITEM;
        Content[] contents = new Content[contentCount];
        // Passing a null tag sends only the namespaced type key and stack size, with no item data.
        contents[slot] = new Item(stack.getType().getKey().toString(), stack.getAmount(), null);
        return new HoverEvent(action, contents);
    }
}
