// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/** A loaded world. */
public interface World {
    String getName();

    UUID getUID();

    List<Player> getPlayers();
}
