// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.economy;

import org.bukkit.Bukkit;

/** Money through Vault: set up once the server has started. */
public final class EconomyAPI {
    private static boolean enabled;

    private EconomyAPI() {
    }

    /** Turns the economy on when Vault is on the server. */
    public static void setup() {
        enabled = Bukkit.getPluginManager().getPlugin("Vault") != null;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
