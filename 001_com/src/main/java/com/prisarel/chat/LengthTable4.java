/*
 * Fills a two-entry int table with the lengths of strings returned by two decoding helpers.
 */
package com.prisarel.chat;

class LengthTable4 {

    private static int[] lengths;

    /**
     * Writes LengthTable4.lengths, not this class's own field.
     */
    private static void initLengths() {
        LengthTable4.lengths = new int [0x2];
        // Only the length of the decoded result is kept, not its text.
        LengthTable4.lengths [0] = PaddingHelperD.decodeHigh("\u04dc", (byte) 25, 71).length();
        LengthTable4.lengths [1] = LengthProbeD.decodeHigh("\u04dc\u04dd", (byte) 25, 71).length();
    }
}
