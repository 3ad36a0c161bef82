package com.prisarel.chat.api.lc.internal.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Base of the LegendChat-compatible events; sync unless built as async.
 */
public class LCPluginEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    public LCPluginEvent() {
        super();
    }

    public LCPluginEvent(boolean async) {
        super(async);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
