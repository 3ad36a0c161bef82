// Stand-in for the maker's core library (com.prisarel.ncore): the server version enum, called members only.
package com.prisarel.ncore.plugin.bukkit.enums;

import org.bukkit.Bukkit;

/** Minecraft server versions, oldest first; load() finds the one the running server reports. */
public enum ServerVersion {
    v1_8, v1_9, v1_10, v1_11, v1_12, v1_13, v1_14, v1_15, v1_16, v1_17, v1_18, v1_19, v1_20, v1_21;

    private static ServerVersion current;

    /** Reads the server's Bukkit version (e.g. "1.16.5-R0.1-SNAPSHOT") and keeps the matching constant. */
    public static void load() {
        String version = Bukkit.getBukkitVersion();
        current = null;
        if (version == null) {
            return;
        }
        for (ServerVersion value : values()) {
            String prefix = value.name().substring(1).replace('_', '.');
            if (version.equals(prefix) || version.startsWith(prefix + ".") || version.startsWith(prefix + "-")) {
                current = value;
            }
        }
    }

    /** The version found by the last load(), or null when unknown. */
    public static ServerVersion getCurrent() {
        return current;
    }
}
