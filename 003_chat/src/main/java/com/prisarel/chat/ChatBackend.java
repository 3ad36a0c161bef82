/*
 * Picks a backend for item hover text from the running server's features and version, and defines
 * its single operation: turning an item into an editable component.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import org.bukkit.inventory.ItemStack;

public interface ChatBackend {

    static ChatBackend create() {
        if (ServerEnvironment.useAdventure()) {
            return new AdventureChatBackend();
        } else if (ServerEnvironment.useBungee()) {
            return ServerVersion.getCurrent().isAtLeast(ServerVersion.VERSION_1) ? new ItemHoverConverter() : new HoverEventFactory();
        }
        // With neither option available, this returns null, so callers must check before use.
        return null;
    }

    @Nullable
    EditableComponent formatItem(String replacement, ItemStack items);
}
