/*
 * Holds a two-entry cost table, filled by initCosts with the lengths of strings returned by two
 * decoder calls.
 */
package com.prisarel.chat;

class LengthTableB {
    static int[] costTable;


    private static void initCosts() {
        LengthTableB.costTable = new int[2];
        LengthTableB.costTable[0] = CharStringDecoder.decode("", (byte) 50, 70).length();
        LengthTableB.costTable[1] = StringDecoderA.decodeAlt("", (byte) 50, 65).length();
    }

    static int[] lengths;

}
