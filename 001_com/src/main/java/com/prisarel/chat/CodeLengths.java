package com.prisarel.chat;

class CodeLengths {
    static int[] codes;


    static int[] listen$lengths;
    private static int[] offsets;

    /**
     * Fills four codes used by RelOrdinalMap; only the last is a fixed expression, the rest come
     * from decoded string lengths.
     */
    private static void initCodeLengths() {
        CodeLengths.codes = new int[4];
        CodeLengths.codes[0] = StringDecoder7.decodeWideAlt("\u04dc", (byte)33, 70).length();
        CodeLengths.codes[1] = StringDecoderA.decode("\u03d5\u03d6", (byte)33, 69).length();
        CodeLengths.codes[2] = StringDecoder5.decodeShift1212Alt("\u04dc\u04dd\u04de", (byte)33, 70).length();
        CodeLengths.codes[3] = 0xB9 ^ 0xBD;
    }
}
