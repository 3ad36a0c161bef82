package com.prisarel.chat;

class LengthTable {
    static int[] values;


    static int[] lengths;

    private static void initLengths() {
        LengthTable.values = new int[3];
        LengthTable.values[0] = AltLowShiftDecoder.decodeLowShift127("", (byte) 14, 65).length();
        LengthTable.values[1] = StringDecoder12.decodeByOffset127("", (byte) 14, 65).length();
        LengthTable.values[2] = StringDecoder12.decodeByOffset949("", (byte) 14, 68).length();
    }
}
