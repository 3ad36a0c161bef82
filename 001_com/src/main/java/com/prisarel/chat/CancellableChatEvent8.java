/*
 * Base for a proxy event that dispatches itself: callEvt posts it through BungeeCord's plugin
 * manager and maps its cancelled state onto an entry of EventConstants.constants. Loading this
 * class initializes EventConstants first, so that table is filled before callEvt reads it.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class CancellableChatEvent8 extends Event {

    private static int[] constants;

    static {
        com.prisarel.chat.ncore.bungee.events.EventConstants.initConstants();
    }

    // Fires this event through the proxy's plugin manager and reports the outcome
    public boolean callEvt() {
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        int result;
        // Only subclasses implementing Cancellable can report cancellation; the rest take the
        // constants[0] branch.
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            result = com.prisarel.chat.ncore.bungee.events.EventConstants.constants[1];
        } else {
            result = com.prisarel.chat.ncore.bungee.events.EventConstants.constants[0];
            if (((0xc9 ^ 0xaa ^ (0x58 ^ 0xb)) & (55 + 85 - 104 + 97 ^ 39 + 168 - 135 + 109
                    ^ -ExpandStringDecoder.scramble("", (byte) 115, 69).length())) > 0) {
                return ((0x25 ^ 0x6d
                        ^ PackedStringDecoder.mask("", (byte) 115, 68).length())
                        & (170 + 96 - 208 + 140 ^ 84 + 16 - 72 + 112
                        ^ -StringPadDecoder.expand("", (byte) 115, 65).length()) & 1) != 0;
            }
        }
        // The low bit of the chosen constant becomes the returned boolean.
        return (result & 1) != 0;
    }

}
