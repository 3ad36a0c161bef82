/*
 * Defines a BungeeCord proxy event type. Its only members are a two-entry static int table, filled
 * at class load from bit operations and the lengths of decoded strings.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Event;

public class ProxyEvent extends Event {

    static {
        initFlags();
    }

    private static int flags[];
    private static void initFlags() {
        flags = new int[2];
        flags[0] = StringDecoder12.decodeByOffset127("\u009f", (byte) 59, 65).length();
        flags[1] = ((0x75 ^ 0x17) ^ (0xF3 ^ 0x89)) & ((148 + 26 - 74 + 83) ^ (28 + 168 - 38 + 17) ^ -StringDecoder14.unshiftCharsAlt1212("\u04dc", (byte) 59, 70).length());
    }
}
