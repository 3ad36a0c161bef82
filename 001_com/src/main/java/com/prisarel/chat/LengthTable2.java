/*
 * Fills this class's own seven-entry lengths table inside initLengths. Three entries are lengths
 * of strings returned by decoder calls and four come from fixed integer expressions.
 */
package com.prisarel.chat;

/**
 * Fills {@link LengthTableHolder#lengths} with its values.
 */
class LengthTable2 {
    private static int[] buffer;
    static int[] lengths;

    private static void initLengths() {
        LengthTable2.lengths = new int[7];
        LengthTable2.lengths[0] = StringDecoder18.unshiftCharsAlt1212("", (byte) 108, 71).length();
        LengthTable2.lengths[1] = LegacyStringDecoder6.decodeShiftCjk1212("", (byte) 108, 71).length();
        LengthTable2.lengths[2] = OldStringDecoder.decodeOffset127A("", (byte) 108, 65).length();
        LengthTable2.lengths[3] = 84 + 42 - 113 + 117 ^ 66 + 125 - 58 + 1;
        LengthTable2.lengths[4] = 10 ^ 5 ^ (80 ^ 90);
        LengthTable2.lengths[5] = 97 + 80 - 165 + 116 ^ 132 + 107 - 181 + 76;
        LengthTable2.lengths[6] = 117 ^ 98 ^ (115 ^ 99);
    }
}
