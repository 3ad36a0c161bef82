package com.evvalia.core.utils.bukkit.resources.scoreboard;

import com.evvalia.core.platform.bukkit.EvvaLia;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The core's scoreboards: the sidebar lines shown to each player, by player id. */
public class ScoreboardManagerImpl {

    private final EvvaLia plugin;
    private final Map<UUID, String[]> boards = new ConcurrentHashMap<>();

    public ScoreboardManagerImpl(EvvaLia plugin) {
        this.plugin = plugin;
    }

    public void setLines(UUID player, String[] lines) {
        boards.put(player, lines);
    }

    public String[] getLines(UUID player) {
        return boards.get(player);
    }

    public void remove(UUID player) {
        boards.remove(player);
    }
}
