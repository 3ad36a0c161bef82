package com.prisarel.chat;

import java.io.File;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Server-side helpers of the older plug-in form: the online players, and whether the server runs
 * behind a BungeeCord proxy (the "settings.bungeecord" switch of the server's spigot.yml), read when
 * the plug-in's loader reloads.
 */
public final class ChannelUtil {

    private static LegacyChatPlugin plugin;
    private static boolean bungeecord;

    private ChannelUtil() {
    }

    public static void initialize(LegacyChatPlugin owner) {
        plugin = owner;
        File spigotConfig = new File("spigot.yml");
        bungeecord = spigotConfig.isFile()
                && YamlConfiguration.loadConfiguration(spigotConfig).getBoolean("settings.bungeecord", false);
    }

    public static LegacyChatPlugin getPlugin() {
        return plugin;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Bukkit.getOnlinePlayers();
    }

    public static boolean isBungeecord() {
        return bungeecord;
    }
}
