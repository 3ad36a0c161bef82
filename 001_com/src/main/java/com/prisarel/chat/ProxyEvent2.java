/*
 * BungeeCord event that fires itself through the proxy's plugin manager and returns a boolean. The
 * result depends on whether a listener cancelled the event and on values in the shared
 * ProxyEventBase.flags array.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ProxyEventBase;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class ProxyEvent2 extends Event {
    private static int[] eventFlags;

    /**
     * Fills the two-entry ProxyEventBase.flags array that callEvt reads. Both entries are computed
     * from the lengths of strings returned by helper calls.
     */
    private static void initEventFlags() {
        ProxyEventBase.flags = new int[2];
        ProxyEventBase.flags[0] = LiteralDecoder.decipher("\u009f", (byte) 20, 67).length();
        ProxyEventBase.flags[1] = (0x75 ^ 0x17 ^ (0xf3 ^ 0x89)) & (148 + 26 - 74 + 83 ^ 28 + 168 - 38 + 17
                ^ -ConstantDecoder.decrypt("\u04dc", (byte) 20, 71).length());
    }

    /**
     * The event is dispatched first, so a cancellation set by a listener is visible to the check
     * below. Only the lowest bit of the chosen value decides the result.
     */
    public boolean callEvt() {
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        int flag;
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            // A cancelled event uses flags[1]. Otherwise flags[0] is used, unless the guard below
            // returns early.
            flag = ProxyEventBase.flags[1];
        } else {
            flag = ProxyEventBase.flags[0];
            // Guard computed from the lengths of decoded strings
            if (((0xc9 ^ 0xaa ^ (0x58 ^ 0xb)) & (55 + 85 - 104 + 97 ^ 39 + 168 - 135 + 109
                    ^ -MaskedText.unmask("\u03d5", (byte) 41, 68).length())) > 0) {
                return ((0x25 ^ 0x6d ^ LegacyEncodedText.decrypt("\u04dc\u04dd", (byte) 41, 71).length())
                        & (170 + 96 - 208 + 140 ^ 84 + 16 - 72 + 112
                        ^ -TextDecoder.decrypt("\u04dc", (byte) 41, 71).length()) & 1) != 0;
            }
        }
        return (flag & 1) != 0;
    }
}
