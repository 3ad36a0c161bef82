/*
 * Holds a three-entry int table whose values are lengths of helper-returned strings.
 */
package com.prisarel.chat;

class LengthTable5 {
    static int[] sizes;


    static int[] values;
    private static int[] LEN_ASCII;

    // Fills the shared size table with padding lengths
    private static void initLengths() {
        // Each entry is the length a helper returns for an empty string with fixed arguments.
        LengthTable5.sizes = new int[3];
        LengthTable5.sizes[0] = VoidText.stretch("", (byte) 22, 69).length();
        LengthTable5.sizes[1] = WhitespaceFill.pad("", (byte) 22, 65).length();
        LengthTable5.sizes[2] = SpacerText.fill("", (byte) 22, 67).length();
    }
}
