// Stand-in for the maker's core library (com.prisarel.ncore): action bar messages, called members only.
package com.prisarel.ncore.plugin.bukkit.reflection.packets;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/** Sends action bar text to players through the server API. */
public final class ActionBarAPI {

    private static boolean loaded;

    private ActionBarAPI() {
    }

    public static void load() {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void sendActionBar(Player player, String message) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }
}
