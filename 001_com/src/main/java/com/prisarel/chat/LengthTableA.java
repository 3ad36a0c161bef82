/*
 * Holds a three-entry int table, filled by initLengths with the lengths of the strings returned by
 * three separate decoder calls.
 */
package com.prisarel.chat;

class LengthTableA {

    private static void initLengths() {
        LengthTableA.lengths = new int[3];
        LengthTableA.lengths[0] = StringShiftDecoder2.decodeOffset1212Alt("", (byte) 69, 71).length();
        LengthTableA.lengths[1] = StringDecoderA.decode("", (byte) 69, 67).length();
        LengthTableA.lengths[2] = StringDecoder13.decodeShift1212("", (byte) 69, 70).length();
    }

    private static int[] cache;

    static int[] lengths;

}
