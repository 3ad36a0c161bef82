package com.prisarel.chat;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class ProxyChatEvent extends Event {
    private static int[] cancelFlags;

    /**
     * Fires this event through the proxy plugin manager, then reports whether it went through.
     */
    public boolean callEvt() {
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        "".length();
        int flag;
        // Only an event that implements Cancellable can be cancelled. Any other event is treated
        // as not cancelled.
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            flag = com.prisarel.chat.ncore.bungee.events.ProxyEventBase.flags[1];
        } else {
            flag = com.prisarel.chat.ncore.bungee.events.ProxyEventBase.flags[0];
            "".length();
            if (((0xC9 ^ 0xAA ^ (0x58 ^ 0xB)) & (0x37 + 0x55 - 0x68 + 0x61 ^ 0x27 + 0xA8 - 0x87 + 0x6D
                    ^ -StringDecoder20.decodeOffset127Alt("\u009f", (byte) 41, 65).length()))
                    > 0) {
                return ((0x25 ^ 0x6D ^ ByteCountProbe.decode("\u03d5\u03d6", (byte) 41, 69).length())
                        & (0xAA + 0x60 - 0xD0 + 0x8C ^ 0x54 + 0x10 - 0x48 + 0x70
                        ^ -LegacyStringDecoder3.decodeShift1212Alt("\u04dc", (byte) 41, 70).length()) & 1) != 0;
            }
        }
        // Only the lowest bit of the chosen flag sets the result.
        return (flag & 1) != 0;
    }
}
