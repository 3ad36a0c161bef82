/*
 * Abstract Bukkit event base whose handler list lives in BaseEvent's static field, which the
 * static initializer creates before any instance exists. Firing goes through callEvt, which
 * returns a flag bit from BaseEvent.constants.
 */
package com.prisarel.chat;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import com.prisarel.chat.ncore.bukkit.events.BaseEvent;

public abstract class ChatEvent8 extends Event {
    private static HandlerList handlerList;
    private static int[] unusedIds;

    static {
        BaseEvent.initConstants();
        BaseEvent.handlers = new HandlerList();
    }

    /**
     * Bukkit looks up this static method when handlers register, so it must return the same list
     * as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return BaseEvent.handlers;
    }

    private static void initEventData() {
        BaseEvent.constants = new int[]{ConstantStringDecoder.decode("", (byte)38, 69).length(), (53 + 135 - 9 + 47 ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37 ^ -StringDecoder17.decodeShift127("", (byte)38, 67).length())};
    }

    @Override
    public HandlerList getHandlers() {
        return BaseEvent.handlers;
    }

    @Override
    public boolean callEvt() {
        Bukkit.getServer().getPluginManager().callEvent(this);
        // A cancelled Cancellable event yields the low bit of constants[1]; every other outcome
        // yields the low bit of constants[0].
        if (this instanceof Cancellable && ((Cancellable)this).isCancelled()) {
            return (BaseEvent.constants[1] & 1) != 0;
        }
        return (BaseEvent.constants[0] & 1) != 0;
    }
}
