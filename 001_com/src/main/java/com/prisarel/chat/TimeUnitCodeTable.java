/*
 * Holds a private routine that fills this class's own seven-slot lengths table. Slots 0 to 2 come
 * from the lengths of three decoded strings, and slots 3 to 6 come from constant expressions.
 */
package com.prisarel.chat;

class TimeUnitCodeTable {
    static int[] lengths;

    static int[] codes;
    private static int[] unusedCodes;

    private static void initTimeUnitCodes() {
        // Assigns a new array, so each call replaces every slot.
        TimeUnitCodeTable.lengths = new int[7];
        TimeUnitCodeTable.lengths[0] = StringDecoder14.unshiftChars949("\u03d5", (byte) 42, 69).length();
        TimeUnitCodeTable.lengths[1] = StringDecoder14.unshiftCharsAlt949("\u03d5\u03d6", (byte) 42, 68).length();
        TimeUnitCodeTable.lengths[2] = StringDecoder13.decodeShiftMid("\u03d5\u03d6\u03d7", (byte) 42, 69).length();
        // Slots 3 to 6 evaluate to 4, 5, 6 and 7. Because + and - bind tighter than ^, this line
        // is 130 ^ 134 = 4.
        TimeUnitCodeTable.lengths[3] = 84 + 42 - 113 + 117 ^ 66 + 125 - 58 + 1;
        TimeUnitCodeTable.lengths[4] = 0xa ^ 5 ^ (0x50 ^ 0x5a);
        TimeUnitCodeTable.lengths[5] = 97 + 80 - 165 + 116 ^ 132 + 107 - 181 + 76;
        TimeUnitCodeTable.lengths[6] = 0x75 ^ 0x62 ^ (0x73 ^ 0x63);
    }
}
