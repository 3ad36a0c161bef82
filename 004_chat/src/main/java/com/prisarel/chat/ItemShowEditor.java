/*
 * Edits a chat message's shown item by handing the ItemStack to ChatMessage.editShowItem, through
 * one shared stateless instance.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

public class ItemShowEditor implements ItemHandler {

    @Getter
    private static final ItemShowEditor instance = new ItemShowEditor();

    private ItemShowEditor() {
    }

    @Override
    @Nullable
    public ChatMessage transform(ChatMessage chatMessage, ItemStack stack) {
        // Whatever editShowItem returns is passed on, and that may be null.
        return chatMessage.editShowItem(stack);
    }
}
