package com.prisarel.chat;

class LengthTable3 {

    static int[] lengths;

    /**
     * Stores two decoded string lengths in CostTable.costTable, not in lengths.
     */
    private static void initLengths() {
        CostTable.costTable = new int[2];
        CostTable.costTable[0] = StringDecoder20.decodeOffset127Alt("\u009f", (byte) 27, 65).length();
        CostTable.costTable[1] = CharStringDecoder.decode71("\u04dc\u04dd", (byte) 27, 71).length();
    }
}
