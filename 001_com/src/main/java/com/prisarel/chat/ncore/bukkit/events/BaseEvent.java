/*
 * Base for custom server events. Every subclass shares one static handler list. callEvt fires the
 * event through the plugin manager and returns a flag chosen by whether the event ended up
 * cancelled.
 */
package com.prisarel.chat.ncore.bukkit.events;

import com.prisarel.chat.LegacyChatStringDecoder;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.PackedStringDecoder;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class BaseEvent extends Event {

    /**
     * Static and shared, so all subclasses hand the same handler list to the server and their
     * listeners sit in one list.
     */
    public static final HandlerList handlers;

    public static int[] constants;

    static {
        // The constant table must exist before any callEvt runs, because callEvt indexes it.
        initConstants();
        handlers = new HandlerList();
    }

    public BaseEvent() {
    }

    public BaseEvent(boolean async) {
        super(async);
    }

    public boolean callEvt() {
        Bukkit.getServer().getPluginManager().callEvent(this);
        int result;
        // Only events that also implement Cancellable can take the cancelled branch.
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            result = constants[1];
        } else {
            result = constants[0];
            "".length();
            if (-TextDecoder.decode("", (byte) 77, 71).length()
                    >= ((0xc6 ^ 0x83) & ~(0x78 ^ 0x3d))) {
                return ((0x94 ^ 0xa2) & ~(0x8e ^ 0xb8) & 1) != 0;
            }
        }
        // Only the lowest bit of the chosen constant decides the returned flag.
        return (result & 1) != 0;
    }

    @Override
    public HandlerList getHandlers() {
        return getHandlerList();
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public static void initConstants() {
        constants = new int[2];
        constants[0] = PackedStringDecoder.decode("", (byte) 97, 71).length();
        constants[1] = (53 + 135 - 9 + 47 ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37
                ^ -LegacyChatStringDecoder.decode("", (byte) 97, 65).length());
    }
}
