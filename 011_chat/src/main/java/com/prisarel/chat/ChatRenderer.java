package com.prisarel.chat;

import javax.annotation.Nullable;

import org.bukkit.inventory.ItemStack;

public interface ChatRenderer {

    @Nullable
    ChatComponent render(ChatComponent component, ItemStack item);

    @Nullable
    static ChatRenderer create() {
        if (ChatCompat.isAdventureChat()) {
            return AdventureChatRenderer.create();
        }
        if (ChatCompat.isBungeeChat()) {
            return ServerVersion.getCurrent().isAtLeast(ServerVersion.minimumVersion)
                    ? AdventureChatRenderer.create()
                    : LegacyChatRenderer.create();
        }
        return null;
    }

}
