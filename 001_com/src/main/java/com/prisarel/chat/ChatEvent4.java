package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Event;

public class ChatEvent4
extends Event {

    static {
        // Runs once when the class loads, before any instance of this event exists.
        com.prisarel.chat.ncore.bungee.events.ProxyEventBase.initFlags();
    }

    /**
     * Fills the two-entry flags table; both slots are written here and nothing else in this file
     * resizes it.
     */
    private static void initCodes() {
        com.prisarel.chat.ncore.bungee.events.ProxyEventBase.flags = new int[2];
        com.prisarel.chat.ncore.bungee.events.ProxyEventBase.flags[0] = StringDecoder20.decodeOffset949("\u03d5", (byte)118, 68).length();
        com.prisarel.chat.ncore.bungee.events.ProxyEventBase.flags[1] = (0x75 ^ 0x17 ^ (0xF3 ^ 0x89)) & (148 + 26 - 74 + 83 ^ 28 + 168 - 38 + 17 ^ -StringDecoder17.decodeShift949("\u03d5", (byte)118, 69).length());
    }
}
