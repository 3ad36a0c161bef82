// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins;

/** The platform the library runs on. */
public final class PluginPlatform {
    private PluginPlatform() {
    }

    /** Whether the Bukkit server can send clickable chat (it has the Spigot chat component API). */
    public static boolean isChatInteractCompatible() {
        try {
            Class.forName("net.md_5.bungee.api.chat.BaseComponent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
