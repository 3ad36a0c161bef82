/*
 * Abstract Bukkit event base whose one static HandlerList, built in the static initializer, is
 * what getHandlerList returns.
 */
package com.prisarel.chat;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class ChatEvent extends Event {

    private static HandlerList handlerList;

    static {
        handlerList = new HandlerList();
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
