/*
 * Abstract Bukkit event that shares its HandlerList and constants with ChatCancellableEvent2
 * through BaseEvent's static fields. Its static initializer also replaces BaseEvent.handlers, so
 * both classes hand out the list assigned by whichever class was loaded last.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.BaseEvent;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class ChatEvent7 extends Event {

    private static int[] cachedFlags;
    private static HandlerList handlers;

    static {
        BaseEvent.initConstants();
        BaseEvent.handlers = new HandlerList();
    }

    public static HandlerList getHandlerList() {
        return BaseEvent.handlers;
    }

    private static void initFlags() {
        BaseEvent.constants = new int[2];
        BaseEvent.constants[0] = StringDecoder82.decodeShift949("", (byte) 116, 69).length();
        BaseEvent.constants[1] = ((53 + 135 - 9 + 47) ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37 ^ -StringDecoder82.decodeShift1212Alt("", (byte) 116, 71).length());
    }

    @Override
    public HandlerList getHandlers() {
        return BaseEvent.handlers;
    }
}
