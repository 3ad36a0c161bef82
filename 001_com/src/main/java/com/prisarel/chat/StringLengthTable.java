/*
 * Holds seven int entries that initLengths builds, replacing the array on each call. The first
 * three are the lengths of strings returned by three decoders, and the last four come from
 * constant arithmetic.
 */
package com.prisarel.chat;

class StringLengthTable {
    static int[] lengths;


    static int[] lengthTable;

    private static int[] lookupValues;

    private static void initLengths() {
        StringLengthTable.lengths = new int[7];
        StringLengthTable.lengths[0] = StringShiftDecoder.decodeShiftMinus127Alt("\u009f", (byte) 45,
                67).length();
        StringLengthTable.lengths[1] = AltLowShiftDecoder.decode("\u03d5\u03d6",
                (byte) 45, 69).length();
        StringLengthTable.lengths[2] = StringDecoder82.decode("\u04dc\u04dd\u04de",
                (byte) 45, 70).length();
        // Java binds + and - before ^, so each side is summed first and the two sums are then
        // XORed.
        StringLengthTable.lengths[3] = 84 + 42 - 113 + 117 ^ 66 + 125 - 58 + 1;
        StringLengthTable.lengths[4] = 0xa ^ 5 ^ (0x50 ^ 0x5a);
        StringLengthTable.lengths[5] = 97 + 80 - 165 + 116 ^ 132 + 107 - 181 + 76;
        StringLengthTable.lengths[6] = 0x75 ^ 0x62 ^ (0x73 ^ 0x63);
    }

}
