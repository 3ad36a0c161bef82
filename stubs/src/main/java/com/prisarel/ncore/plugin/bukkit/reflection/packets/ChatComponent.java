// Stand-in for the maker's core library (com.prisarel.ncore): JSON chat packets, called members only.
package com.prisarel.ncore.plugin.bukkit.reflection.packets;

/** JSON chat component support; the project only loads it. */
public final class ChatComponent {

    private static boolean loaded;

    private ChatComponent() {
    }

    public static void load() {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
