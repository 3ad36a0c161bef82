package com.prisarel.chat;

/**
 * Fills {@link LengthTableHolder#lengths} with its values.
 */
class LengthTable2 {
    private static int[] buffer;
    static int[] lengths;

    private static void initLengths() {
        LengthTableHolder.lengths = new int[7];
        LengthTableHolder.lengths[0] = StringDecoder18.unshiftCharsAlt1212("", (byte) 108, 71).length();
        LengthTableHolder.lengths[1] = StringDecoder6.decodeShiftCjk1212("", (byte) 108, 71).length();
        LengthTableHolder.lengths[2] = StringDecoder.decodeOffset127A("", (byte) 108, 65).length();
        LengthTableHolder.lengths[3] = 84 + 42 - 113 + 117 ^ 66 + 125 - 58 + 1;
        LengthTableHolder.lengths[4] = 10 ^ 5 ^ (80 ^ 90);
        LengthTableHolder.lengths[5] = 97 + 80 - 165 + 116 ^ 132 + 107 - 181 + 76;
        LengthTableHolder.lengths[6] = 117 ^ 98 ^ (115 ^ 99);
    }
}
