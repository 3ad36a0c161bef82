/*
 * Holds static int tables; initCosts fills costTable with two entries, each the length of a string
 * returned by a helper called with a literal, a byte and an int.
 */
package com.prisarel.chat;

class CostInit {
    static int[] costTable;


    private static int[] prices;

    static int[] priceTable;

    private static void initCosts() {
        CostInit.costTable = new int[2];
        CostInit.costTable[0] = LengthProbeB.unshiftCharsAlt1212("\u04dc",
                (byte) 26, 71).length();
        CostInit.costTable[1] = LengthProbeG.decodeShiftMinus127Alt("\u009f\u00a0",
                (byte) 26, 67).length();
    }

}
