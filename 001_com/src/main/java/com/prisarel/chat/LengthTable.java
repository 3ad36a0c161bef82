package com.prisarel.chat;

class LengthTable {

    static int[] lengths;

    private static void initLengths() {
        LookupConstants.values = new int[3];
        LookupConstants.values[0] = AltLowShiftDecoder.decodeLowShift127("", (byte) 14, 65).length();
        LookupConstants.values[1] = StringDecoder12.decodeByOffset127("", (byte) 14, 65).length();
        LookupConstants.values[2] = StringDecoder12.decodeByOffset949("", (byte) 14, 68).length();
    }
}
