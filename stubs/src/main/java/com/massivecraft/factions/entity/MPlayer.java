// Stand-in for the Factions plug-in API (com.massivecraft.factions): called members only.
package com.massivecraft.factions.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.massivecraft.factions.Rel;

import org.bukkit.entity.Player;

/** The Factions record of a player: their faction and rank, kept per player id. */
public class MPlayer {
    private static final Map<UUID, MPlayer> players = new ConcurrentHashMap<>();

    private Faction faction;
    private Rel role = Rel.RECRUIT;

    public static MPlayer get(Object player) {
        UUID id = player instanceof Player ? ((Player) player).getUniqueId() : (UUID) player;
        return players.computeIfAbsent(id, key -> new MPlayer());
    }

    public boolean hasFaction() {
        return faction != null;
    }

    public Faction getFaction() {
        return faction;
    }

    public void setFaction(Faction faction) {
        this.faction = faction;
    }

    public Rel getRole() {
        return role;
    }

    public void setRole(Rel role) {
        this.role = role;
    }
}
