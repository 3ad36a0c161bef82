package com.prisarel.chat;

class LengthTable5 {

    static int[] values;
    private static int[] LEN_ASCII;

    // Fills the shared size table with padding lengths
    private static void initLengths() {
        SizeTable.sizes = new int[3];
        SizeTable.sizes[0] = VoidText.stretch("", (byte) 22, 69).length();
        SizeTable.sizes[1] = WhitespaceFill.pad("", (byte) 22, 65).length();
        SizeTable.sizes[2] = SpacerText.fill("", (byte) 22, 67).length();
    }
}
