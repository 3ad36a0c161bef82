package com.prisarel.chat.api.events.internal;

import javax.annotation.Nonnull;

import lombok.Generated;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class nChatEvent extends Event implements Cancellable {

    private static final HandlerList handlerList = new HandlerList();
    public final long start = System.nanoTime();
    @Getter
    @Setter
    protected boolean cancelled;

    public nChatEvent(boolean async) {
        super(async);
    }

    @Nonnull
    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Generated
    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
