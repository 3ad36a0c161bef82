// Stand-in for the maker's core library (com.prisarel.ncore): the server jar type, called members only.
package com.prisarel.ncore.plugin.bukkit.enums;

import org.bukkit.Bukkit;

/** The kind of server jar the plug-in runs on; load() tells them apart by the server's name. */
public enum JarType {
    CRAFTBUKKIT, SPIGOT, PAPER;

    private static JarType current;

    public static void load() {
        String name = Bukkit.getName();
        String lower = name == null ? "" : name.toLowerCase();
        current = lower.contains("paper") ? PAPER : lower.contains("spigot") ? SPIGOT : CRAFTBUKKIT;
    }

    public static JarType getCurrent() {
        return current;
    }
}
