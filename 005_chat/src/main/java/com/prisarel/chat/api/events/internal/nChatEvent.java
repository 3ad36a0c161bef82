package com.prisarel.chat.api.events.internal;

import javax.annotation.Nonnull;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * The base of the chat events: a cancellable Bukkit event. Every subclass shares the one static
 * HandlerList, so listeners of any subclass are registered on the same list.
 */
public abstract class nChatEvent extends Event implements Cancellable {

    private static final HandlerList handlerList = new HandlerList();
    /**
     * Set once when the event is built, so code can measure elapsed nanoseconds by subtracting it
     * from a later nanoTime.
     */
    public final long start = System.nanoTime();

    protected boolean cancelled;

    /**
     * The flag goes to Bukkit's Event, and MessageEvent always passes true.
     */
    public nChatEvent(boolean async) {
        super(async);
    }

    @Override
    public @Nonnull HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

}
