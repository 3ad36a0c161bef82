// Stand-in for Vault's economy API (net.milkbowl.vault): called members only; an economy plug-in implements it.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy service registered with the server's services manager. */
public interface Economy {
    String getName();

    double getBalance(OfflinePlayer player);

    String format(double amount);

    /** Balance by player name (the older form of the API). */
    double getBalance(String playerName);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    /** Withdraw by player name (the older form of the API). */
    EconomyResponse withdrawPlayer(String playerName, double amount);
}
