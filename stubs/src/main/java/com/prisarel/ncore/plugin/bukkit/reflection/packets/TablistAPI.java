// Stand-in for the maker's core library (com.prisarel.ncore): tab list, called members only.
package com.prisarel.ncore.plugin.bukkit.reflection.packets;

/** Tab list header and footer support; the project only loads it. */
public final class TablistAPI {

    private static boolean loaded;

    private TablistAPI() {
    }

    public static void load() {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
