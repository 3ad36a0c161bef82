package com.prisarel.chat;

class LengthTable3 {
    static int[] costTable;


    static int[] lengths;

    /**
     * Stores two decoded string lengths in LengthTable3.costTable, not in lengths.
     */
    private static void initLengths() {
        LengthTable3.costTable = new int[2];
        LengthTable3.costTable[0] = StringDecoder20.decodeOffset127Alt("\u009f", (byte) 27, 65).length();
        LengthTable3.costTable[1] = CharStringDecoder.decode71("\u04dc\u04dd", (byte) 27, 71).length();
    }
}
