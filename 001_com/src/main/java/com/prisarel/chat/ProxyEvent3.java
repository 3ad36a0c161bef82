/*
 * A BungeeCord event base whose callEvt fires the event through the proxy's plugin manager. It
 * then returns the low bit of one of two BungeeEvent constants, chosen by whether the event is a
 * Cancellable that was cancelled.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.BungeeEvent;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class ProxyEvent3 extends Event {
    public boolean callEvt() {
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        "".length();
        // the returned bit is taken from the shared constants table
        int result;
        // The check runs after callEvent returns, so it sees a cancel made by any listener; an
        // event that is not Cancellable goes to the constants[0] branch.
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            result = BungeeEvent.constants[1];
        } else {
            result = BungeeEvent.constants[0];
            "".length();
            if (((0xc9 ^ 0xaa ^ (0x58 ^ 0xb)) & (55 + 85 - 104 + 97 ^ 39 + 168 - 135 + 109
                    ^ -CodePointDecoder.decodeAlt("\u04dc", (byte) 4, 71).length())) > 0) {
                return ((0x25 ^ 0x6d ^ CodePointDecoder.decode("\u03d5\u03d6", (byte) 4, 68).length())
                        & (170 + 96 - 208 + 140 ^ 84 + 16 - 72 + 112
                        ^ -ShiftDecoder.decode("\u03d5", (byte) 4, 68).length()) & 1) != 0;
            }
        }
        return (result & 1) != 0;
    }
}
