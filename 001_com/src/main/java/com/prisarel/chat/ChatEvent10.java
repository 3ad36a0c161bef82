/*
 * An event that dispatches itself through the proxy's plugin manager and reports whether it went
 * through, with the answer read from a shared two-entry flag table.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ProxyEventBase;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class ChatEvent10 extends Event {
    private static int[] resultFlags;

    static {
        ProxyEventBase.initFlags();
    }

    public boolean callEvt() {
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        "".length();
        int result;
        // Cancellation is checked only after every listener has run; a cancelled Cancellable picks
        // flags[1], anything else flags[0].
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            result = ProxyEventBase.flags[1];
        } else {
            result = ProxyEventBase.flags[0];
            "".length();
            if (((0xc9 ^ 0xaa ^ (0x58 ^ 0xb)) & (55 + 85 - 104 + 97 ^ 39 + 168 - 135 + 109
                    ^ -BlockDecoder.decode("\u04dc", (byte) 64, 70).length())) > 0) {
                return ((0x25 ^ 0x6d
                        ^ TokenDecoder.decode("\u009f\u00a0", (byte) 64, 65).length()) & (170
                        + 96 - 208 + 140 ^ 84 + 16 - 72 + 112
                        ^ -LegacyStringDecoder.decodeHigh("\u04dc", (byte) 64, 70).length())
                        & 1) != 0;
            }
        }
        // Only the low bit of the chosen flag decides the result, so each table entry acts as true
        // or false.
        return (result & 1) != 0;
    }

    private static void initEventFlags() {
        // Fills ProxyEventBase.flags, the table callEvt reads; both entries are computed from
        // decoded lengths and bit arithmetic.
        ProxyEventBase.flags = new int[2];
        ProxyEventBase.flags[0] = StringCipher9.decodeOffset1212("\u04dc",
                (byte) 20, 71).length();
        ProxyEventBase.flags[1] = (0x75
                ^ 0x17 ^ (0xf3 ^ 0x89)) & (148 + 26 - 74 + 83 ^ 28 + 168 - 38 + 17
                ^ -StringDecoder5.decodeShift949("\u03d5", (byte) 20, 68).length());
    }
}
