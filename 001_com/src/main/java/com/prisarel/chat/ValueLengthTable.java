/*
 * Holds static int arrays; initLengths allocates a four-entry switchValues array, filling the
 * first three entries from the lengths of decoder results and the last from a constant expression.
 */
package com.prisarel.chat;

class ValueLengthTable {
    static int[] switchValues;

    static int[] lengthTable;
    private static int[] cachedValues;

    private static void initLengths() {
        ValueLengthTable.switchValues = new int[4];
        ValueLengthTable.switchValues[0] = ByteCountProbe.decodeShift127("\u009f",
                (byte) 5, 67).length();
        ValueLengthTable.switchValues[1] = ByteCountProbe.decodeShift949Alt("\u03d5\u03d6",
                (byte) 5, 69).length();
        ValueLengthTable.switchValues[2] = ByteStringDecoder.decodeShift127Alt("\u009f\u00a0\u00a1",
                (byte) 5, 65).length();
        ValueLengthTable.switchValues[3] = 0xb9 ^ 0xbd;
    }
}
