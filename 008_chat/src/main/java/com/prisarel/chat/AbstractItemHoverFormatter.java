/*
 * Builds a chat element from text and an item; it carries a hover event, or is null when the
 * subclass supplies no event.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.inventory.ItemStack;

public abstract class AbstractItemHoverFormatter implements ItemMessageFactory {

    @Nullable
    @Override
    public ChatElement formatItem(String text, ItemStack item) {
        HoverEvent hoverEvent = buildHoverEvent(item);
        if (hoverEvent == null) {
            return null;
        }

        BungeeComponent component = new BungeeComponent(text);
        component.component().setHoverEvent(hoverEvent);
        return component;
    }

    /**
     * Returning null here makes formatItem yield no element.
     */
    public abstract HoverEvent buildHoverEvent(ItemStack item);
}
