// Stand-in for Vault's permission API (net.milkbowl.vault): called members only; a permission plug-in implements it.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/** A permission service registered with the server's services manager. */
public abstract class Permission {
    public abstract String getName();

    public abstract String getPrimaryGroup(Player player);
}
