package com.prisarel.chat;

/**
 * Holds a two-entry table of lengths.
 */
class LengthTable4 {

    private static int[] lengths;

    /**
     * Writes ChatConstants.lengths, not this class's own field.
     */
    private static void initLengths() {
        ChatConstants.lengths = new int [0x2];
        ChatConstants.lengths [0] = PaddingHelperD.decodeHigh("\u04dc", (byte) 25, 71).length();
        ChatConstants.lengths [1] = LengthProbeD.decodeHigh("\u04dc\u04dd", (byte) 25, 71).length();
    }
}
