// Stand-in for the maker's core library (com.prisarel.ncore): titles, called members only.
package com.prisarel.ncore.plugin.bukkit.reflection.packets;

import org.bukkit.entity.Player;

/** Sends titles to players; the stand-in server has no title screen, so title and subtitle arrive as messages. */
public final class TitleAPI {

    private static boolean loaded;

    private TitleAPI() {
    }

    public static void load() {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
        if (title != null && !title.isEmpty()) {
            player.sendMessage(title);
        }
        if (subtitle != null && !subtitle.isEmpty()) {
            player.sendMessage(subtitle);
        }
    }
}
