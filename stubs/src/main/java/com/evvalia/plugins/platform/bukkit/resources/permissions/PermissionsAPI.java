// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.permissions;

import org.bukkit.Bukkit;

/** Permission groups through Vault: set up once the server has started. */
public final class PermissionsAPI {
    private static boolean enabled;

    private PermissionsAPI() {
    }

    /** Turns permission groups on when Vault is on the server. */
    public static void setup() {
        enabled = Bukkit.getPluginManager().getPlugin("Vault") != null;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
