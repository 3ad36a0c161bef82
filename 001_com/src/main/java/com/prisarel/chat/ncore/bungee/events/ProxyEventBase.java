/*
 * Fires itself through the running proxy's plugin manager and returns a boolean chosen by whether
 * a Cancellable subclass ended up cancelled. A two-entry table built in the static initialiser
 * supplies the value for each case.
 */
package com.prisarel.chat.ncore.bungee.events;

import com.prisarel.chat.MarkerCodec;
import com.prisarel.chat.DelimiterProbeB;
import com.prisarel.chat.LengthProbeG2;
import com.prisarel.chat.LengthProbeC;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class ProxyEventBase extends Event {

    /**
     * ProxyServer.getInstance must already be set, so this only works inside a running proxy.
     */
    public boolean callEvt() {
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        "".length();
        int result;
        // A cancelled Cancellable selects constants[1] and anything else selects constants[0].
        // Only the low bit of the chosen entry decides the result.
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            result = constants[1];
        } else {
            result = constants[0];
            "".length();
            if (((0xc9 ^ 0xaa ^ (0x58 ^ 0xb)) & (55 + 85 - 104 + 97 ^ 39 + 168 - 135 + 109
                    ^ -MarkerCodec.decode("\u009f", (byte) 61, 67).length())) > 0) {
                return ((0x25 ^ 0x6d ^ LengthProbeG2.decode("\u03d5\u03d6", (byte) 61, 68).length())
                        & (170 + 96 - 208 + 140 ^ 84 + 16 - 72 + 112
                        ^ -DelimiterProbeB.decode("\u04dc", (byte) 61, 71).length()) & 1) != 0;
            }
        }
        return (result & 1) != 0;
    }

    // internal variables
    public static int[] constants;
    static {
        initConstants();
    }

    // internal functions
    public static void initConstants() {
        // Both entries are filled once, when the class loads, before any callEvt can read them.
        constants = new int[2];
        constants[0] = LengthProbeC.decodeOffset949("\u03d5", (byte) 2, 68).length();
        constants[1] =(0x75^0x17^(0xF3^0x89))&(148+26-74+83^28+168-38+17^-LengthProbeC.decodeOffset127("\u009f", (byte) 2, 67).length());
    }
}
