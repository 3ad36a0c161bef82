// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** An event about one player. */
public abstract class PlayerEvent extends Event {
    protected Player player;

    public PlayerEvent(Player who) {
        this.player = who;
    }

    public PlayerEvent(Player who, boolean async) {
        super(async);
        this.player = who;
    }

    public final Player getPlayer() {
        return player;
    }
}
