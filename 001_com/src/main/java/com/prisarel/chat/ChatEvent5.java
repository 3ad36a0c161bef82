/*
 * Base class for Bukkit events that fire themselves through the server plugin manager and then
 * report, as a boolean, whether the event ended up cancelled. The static block prepares a shared
 * constants table and handler list held on BaseEvent. callEvt reads that table, so the static
 * block must have run before any call.
 */
package com.prisarel.chat;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class ChatEvent5 extends Event {

    private static HandlerList handlerList;

    static {
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.initConstants();
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.handlers = new HandlerList();
    }

    public ChatEvent5() {
    }

    public ChatEvent5(boolean isAsync) {
        super(isAsync);
    }

    private static void initFlags() {
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.constants = new int[2];
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.constants[0] = TextPadder.decodeLow("", (byte) 110, 65).length();
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.constants[1] = (53 + 135 - 9 + 47 ^ 42 + 144 - 60 + 69)
                & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37 ^ -ByteTextMixer.decodeLow("", (byte) 110, 65).length());
    }

    /**
     * Dispatches synchronously on the calling thread and returns the low bit of a constant from
     * BaseEvent.constants, so the meaning of the boolean depends on how that table was filled.
     */
    public boolean callEvt() {
        Bukkit.getServer().getPluginManager().callEvent(this);
        int result;
        // Only subclasses implementing Cancellable can pick the second constant; all others always
        // take the first one, whatever listeners did.
        if (this instanceof Cancellable && ((Cancellable)this).isCancelled()) {
            result = com.prisarel.chat.ncore.bukkit.events.BaseEvent.constants[1];
        } else {
            result = com.prisarel.chat.ncore.bukkit.events.BaseEvent.constants[0];
            if (-CharShuffler.decodeHigh("", (byte) 90, 70).length() >= ((0xc6 ^ 0x83) & ~(0x78 ^ 0x3d))) {
                return ((0x94 ^ 0xa2) & ~(0x8e ^ 0xb8) & 1) != 0;
            }
        }
        return (result & 1) != 0;
    }
}
