package com.prisarel.chat;

class LengthTableA {

    private static void initLengths() {
        LengthHolder.lengths = new int[3];
        LengthHolder.lengths[0] = StringShiftDecoder2.decodeOffset1212Alt("", (byte) 69, 71).length();
        LengthHolder.lengths[1] = StringDecoderA.decode("", (byte) 69, 67).length();
        LengthHolder.lengths[2] = StringDecoder13.decodeShift1212("", (byte) 69, 70).length();
    }

    private static int[] cache;

    static int[] lengths;

}
