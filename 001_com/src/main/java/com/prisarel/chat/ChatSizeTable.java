package com.prisarel.chat;

class ChatSizeTable {
    static int[] codes;

    private static int[] sizes;

    /**
     * Fills four codes. The last one is 0xB9 ^ 0xBD, which is 4.
     */
    private static void initSizes() {
        ChatSizeTable.codes = new int[4];
        ChatSizeTable.codes[0] = LegacyStringDecoder6.decodeShiftAscii127("\u009f", (byte) 95, 65).length();
        ChatSizeTable.codes[1] = StringDecoder14.unshiftCharsAlt949("\u03d5\u03d6", (byte) 95, 68).length();
        ChatSizeTable.codes[2] = StringDecoder82.decode("\u009f\u00a0\u00a1", (byte) 95, 67).length();
        ChatSizeTable.codes[3] = 0xB9 ^ 0xBD;
    }
}
