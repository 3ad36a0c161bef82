/*
 * Holds seven private static int constants, each produced at class load by an Integer.reverse call
 * or a shift-based bit rotation of a literal.
 */
package com.prisarel.chat;

class EnumSwitchMaps {
    private static int first = Integer.reverse(Integer.MIN_VALUE);
    private static int second = (2 >>> 192 | 2 << ~192 + 1) & ~0;
    private static int third = (100663296 >>> 249 | 100663296 << -249) & ~0;
    private static int fourth = Integer.reverse(536870912);
    private static int fifth = Integer.reverse(-1610612736);
    private static int sixth = (100663296 >>> 88 | 100663296 << -88) & ~0;
    private static int seventh = Integer.reverse(-536870912);
}
