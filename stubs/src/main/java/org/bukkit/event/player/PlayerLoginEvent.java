// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/** A player is logging in, before the join. */
public class PlayerLoginEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();
    private Result result = Result.ALLOWED;

    public PlayerLoginEvent(Player player) {
        super(player);
    }

    /** Whether the login goes on; a refused one ends with no join and no quit. */
    public Result getResult() {
        return result;
    }

    public enum Result {
        ALLOWED
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
