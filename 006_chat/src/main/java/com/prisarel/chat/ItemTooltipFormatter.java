/*
 * Builds a chat component for an item whose hover shows a tooltip from the subclass's
 * createHoverEvent.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.inventory.ItemStack;

public abstract class ItemTooltipFormatter implements ComponentFactory {

    public abstract HoverEvent createHoverEvent(ItemStack itemStack);

    @Override
    @Nullable
    public ComponentEditor createForItem(String value, ItemStack itemStack) {
        HoverEvent hoverEvent = createHoverEvent(itemStack);
        // A null hover event means no component; callers receive null.
        if (hoverEvent == null) {
            return null;
        }

        ChatMessage2 componentEditor = new ChatMessage2(value);
        componentEditor.component().setHoverEvent(hoverEvent);
        return componentEditor;
    }
}
