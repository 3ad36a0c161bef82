// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources;

import org.bukkit.Bukkit;

/** A Minecraft version (1.minor.patch) of the Bukkit server. */
public class BukkitVersion {
    public static final BukkitVersion v1_8 = new BukkitVersion("1.8", 8, 0);

    private final String bukkitVersion;
    private final int minor;
    private final int patch;

    private BukkitVersion(String bukkitVersion, int minor, int patch) {
        this.bukkitVersion = bukkitVersion;
        this.minor = minor;
        this.patch = patch;
    }

    /** The running server's version, read from Bukkit.getBukkitVersion() ("1.20.4-R0.1-SNAPSHOT"). */
    public static BukkitVersion getCurrentVersion() {
        String full = Bukkit.getBukkitVersion();
        String version = full == null ? "" : full.split("-")[0];
        String[] parts = version.split("\\.");
        int minor = parts.length > 1 ? parse(parts[1]) : 0;
        int patch = parts.length > 2 ? parse(parts[2]) : 0;
        return new BukkitVersion(version, minor, patch);
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The CraftBukkit package version ("v1_20_R3"), or "" on servers without one. */
    public static String getNMSVersion() {
        String name = Bukkit.getServer() == null ? "" : Bukkit.getServer().getClass().getPackage().getName();
        String last = name.substring(name.lastIndexOf('.') + 1);
        return last.startsWith("v1_") ? last : "";
    }

    public boolean isNewerOrEqual(BukkitVersion other) {
        return minor > other.minor || (minor == other.minor && patch >= other.patch);
    }

    public String getBukkitVersion() {
        return bukkitVersion;
    }

    public int getMinor() {
        return minor;
    }
}
