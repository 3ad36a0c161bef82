/*
 * Defines a proxy event whose callEvt dispatches it through the BungeeCord plugin manager and
 * turns the outcome into a boolean read from the shared ProxyEventBase.flags array, which the
 * static initializer fills before any instance exists.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ProxyEventBase;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class ChatEvent3
extends Event {
    private static int[] eventFlags;

    // Fires this event through the proxy; the result is taken from the shared event flags
    public boolean callEvt() {
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        "".length();
        int result;
        // This is checked after all listeners have run, and only a Cancellable subclass can match;
        // a plain ChatEvent3 never does.
        if (this instanceof Cancellable && ((Cancellable)this).isCancelled()) {
            result = ProxyEventBase.flags[1];
        } else {
            result = ProxyEventBase.flags[0];
            "".length();
            if (((0xC9 ^ 0xAA ^ (0x58 ^ 0xB)) & (55 + 85 - 104 + 97 ^ 39 + 168 - 135 + 109 ^ -OpaqueLengthDecoder.decode("\u009f", (byte)36, 65).length())) > 0) {
                return ((0x25 ^ 0x6D ^ LengthProbeE.decodeByOffset1212Alt("\u04dc\u04dd", (byte)36, 70).length()) & (170 + 96 - 208 + 140 ^ 84 + 16 - 72 + 112 ^ -LegacyStringDecoder.decodeMidAlt("\u03d5", (byte)36, 68).length()) & 1) != 0;
            }
        }
        // Only the lowest bit counts, so an odd flag gives true and an even one false.
        return (result & 1) != 0;
    }

    private static void fillFlags() {
        // Replaces the shared array: slot 0 serves uncancelled events, slot 1 cancelled ones.
        ProxyEventBase.flags = new int[2];
        ProxyEventBase.flags[0] = ByteTextHelper.decodeText("\u03d5", (byte)43, 68).length();
        ProxyEventBase.flags[1] = (0x75 ^ 0x17 ^ (0xF3 ^ 0x89)) & (148 + 26 - 74 + 83 ^ 28 + 168 - 38 + 17 ^ -ByteStringDecoder.decodeShift949("\u03d5", (byte)43, 68).length());
    }

    static {
        ProxyEventBase.initFlags();
    }
}
