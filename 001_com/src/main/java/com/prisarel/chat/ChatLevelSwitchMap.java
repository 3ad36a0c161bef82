/*
 * Fills a two-entry static int table once when the class loads, each entry being the length of a
 * string returned by a PackedStringDecoder call.
 */
package com.prisarel.chat;

/**
 * Holds the case indexes of a switch map.
 */
class ChatLevelSwitchMap {
    private static int[] modeIndexes;

    static {
        initModeIndexes();
    }

    private static void initModeIndexes() {
        modeIndexes = new int[2];
        modeIndexes[0] = PackedStringDecoder.decodeMid("", (byte) 48, 69).length();
        modeIndexes[1] = PackedStringDecoder.decodeAscii("", (byte) 48, 67).length();
    }
}
