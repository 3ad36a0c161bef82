/*
 * Holds static int tables; initLengths allocates costTable with two slots, each set to the length
 * of a string returned by a decoder call.
 */
package com.prisarel.chat;

class ConstantTable4 {
    static int[] costTable;

   private static int[] lengths;
   static int[] table;

   private static void initLengths() {
      ConstantTable4.costTable = new int[2];
      ConstantTable4.costTable[0] = StringDecoder15.decodeMidAlt("", (byte)118, 68).length();
      ConstantTable4.costTable[1] = StringDecoder7.decodeLow("", (byte)118, 65).length();
   }
}
