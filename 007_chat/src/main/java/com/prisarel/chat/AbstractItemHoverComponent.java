/*
 * Base for item hover handlers: subclasses turn an ItemStack into a HoverEvent, and findHandler
 * attaches it to a new ChatMessage built from the given tag text.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.inventory.ItemStack;

public abstract class AbstractItemHoverComponent implements ChatItemHandlerProvider {

    @Nullable
    @Override
    public EditableChatComponent findHandler(String bbcodeTag, ItemStack itemStack) {
        HoverEvent hoverEvent = createHoverEvent(itemStack);
        // A null hover event makes findHandler return null, meaning no component is produced for
        // this item.
        if (hoverEvent != null) {
            ChatMessage message = new ChatMessage(bbcodeTag);
            message.component().setHoverEvent(hoverEvent);
            return message;
        }
        return null;
    }

    public abstract HoverEvent createHoverEvent(ItemStack itemStack);
}
