// Stand-in for Vault's chat API (net.milkbowl.vault): called members only; a chat-meta plug-in implements it.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

/** Prefixes and suffixes of players and groups, registered with the server's services manager. */
public abstract class Chat {
    public abstract String getName();

    public abstract String getPlayerPrefix(Player player);

    public abstract String getPlayerSuffix(Player player);

    public abstract String getGroupPrefix(String world, String group);

    public abstract String getGroupSuffix(String world, String group);
}
