/*
 * Fills the static lengths array with seven ints: the first three are the lengths of decoder
 * results for one-, two- and three-character inputs, and the rest come from constant arithmetic.
 * lengths stays null until initLengths runs.
 */
package com.prisarel.chat;

class LengthTable6 {
    static int[] lengths;

    private static void initLengths() {
        LengthTable6.lengths = new int[7];
        LengthTable6.lengths[0] = PackedStringDecoder.decodeHigh("\u04dc", (byte) 64, 70).length();
        LengthTable6.lengths[1] = StringDecoder7.decodeWideAlt("\u04dc\u04dd", (byte) 64, 70).length();
        LengthTable6.lengths[2] = StringDecoder14.unshiftCharsAlt1212("\u04dc\u04dd\u04de", (byte) 64, 70).length();
        // Java binds + and - tighter than ^, so these lines XOR two whole sums, not single terms.
        LengthTable6.lengths[3] = 84 + 42 - 113 + 117 ^ 66 + 125 - 58 + 1;
        LengthTable6.lengths[4] = 10 ^ 5 ^ (80 ^ 90);
        LengthTable6.lengths[5] = 97 + 80 - 165 + 116 ^ 132 + 107 - 181 + 76;
        LengthTable6.lengths[6] = 117 ^ 98 ^ (115 ^ 99);
    }

}
