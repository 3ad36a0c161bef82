/*
 * Abstract Bukkit event whose handler list and result flags live in static fields of BaseEvent,
 * not in this class. Loading the class runs BaseEvent.initConstants and installs a fresh
 * HandlerList there, and both getHandlers and getHandlerList return that list. Subclasses fire
 * themselves with callEvt, which passes the event through the server's plugin manager and then
 * turns the cancellation state into a boolean.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.BaseEvent;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class ChatCancellableEvent2 extends Event {

    private static HandlerList handlerList;

    static {
        BaseEvent.initConstants();
        BaseEvent.handlers = new HandlerList();
    }

    /**
     * The flag goes to Event; Bukkit refuses to call an async event from the main thread, or a
     * synchronous one from any other thread.
     */
    public ChatCancellableEvent2(boolean isAsync) {
        super(isAsync);
    }

    private static void initFlags() {
        BaseEvent.constants = new int[2];
        BaseEvent.constants[0] = StringDecoder51.decodeShift1212("", (byte) 51, 70).length();
        BaseEvent.constants[1] = ((53 + 135 - 9 + 47) ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37 ^ -StringDecoder52.decodeShift949("", (byte) 51, 69).length());
    }

    @Override
    public HandlerList getHandlers() {
        return BaseEvent.handlers;
    }

    public ChatCancellableEvent2() {}

    public static HandlerList getHandlerList() {
        return BaseEvent.handlers;
    }

    public boolean callEvt() {
        Bukkit.getServer().getPluginManager().callEvent(this);
        int result;
        // Every listener has run by this point, so a cancellation set by any of them is seen;
        // subclasses that are not Cancellable always take the else branch.
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            result = BaseEvent.constants[1];
        } else {
            result = BaseEvent.constants[0];
            "".length();
            if (-StringDecoder53.decodeShift949Alt("", (byte) 16, 68).length()
                    >= ((0xc6 ^ 0x83) & ~(0x78 ^ 0x3d))) {
                return ((0x94 ^ 0xa2) & ~(0x8e ^ 0xb8) & 1) != 0;
            }
        }
        // Only the low bit of the chosen constant decides the answer.
        return (result & 1) != 0;
    }
}
