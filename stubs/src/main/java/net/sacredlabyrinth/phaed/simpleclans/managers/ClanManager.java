// Stand-in for the SimpleClans plug-in API (net.sacredlabyrinth.phaed.simpleclans): called members only.
package net.sacredlabyrinth.phaed.simpleclans.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;

import org.bukkit.entity.Player;

/** Keeps the clan record of each player by id. */
public class ClanManager {
    private final Map<UUID, ClanPlayer> players = new ConcurrentHashMap<>();

    /** The player's clan record, or null when the player never joined a clan. */
    public ClanPlayer getClanPlayer(Player player) {
        return players.get(player.getUniqueId());
    }

    public void putClanPlayer(UUID id, ClanPlayer clanPlayer) {
        players.put(id, clanPlayer);
    }
}
