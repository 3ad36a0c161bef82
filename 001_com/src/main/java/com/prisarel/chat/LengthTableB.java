package com.prisarel.chat;

class LengthTableB {

    private static void initCosts() {
        CostTableHolder.costTable = new int[2];
        CostTableHolder.costTable[0] = CharStringDecoder.decode("", (byte) 50, 70).length();
        CostTableHolder.costTable[1] = StringDecoderA.decodeAlt("", (byte) 50, 65).length();
    }

    static int[] lengths;

}
