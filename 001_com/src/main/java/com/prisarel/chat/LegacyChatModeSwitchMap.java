package com.prisarel.chat;

/**
 * Holds the case indexes of a switch map.
 */
class LegacyChatModeSwitchMap {
    static int[] $SwitchMap$com$prisarel$chat$LegacyChatMode;

    static int[] switchIndexes;

    static {
        initSwitchIndexes();
    }

    static void initSwitchIndexes() {
        switchIndexes = new int[2];
        switchIndexes[0] = StringDecoder7.decodeWide("", (byte) 120, 71).length();
        switchIndexes[1] = PackedStringDecoder.decodeAscii("", (byte) 120, 67).length();
    }
}
