/*
 * Holds static int tables for the package. initLengths fills lengths with the lengths of three
 * strings that decoder helpers return for fixed arguments.
 */
package com.prisarel.chat;

class ConstantTables {
    static int[] lengths;

  private static int[] unusedTable;
  static int[] keyLengths;

  private static void initLengths() {
    ConstantTables.lengths = new int[3];
    ConstantTables.lengths[0] = StringDecoder15.decodeData("", (byte) 108, 70).length();
    ConstantTables.lengths[1] = StringDecoder16.decodeData("", (byte) 108, 70).length();
    ConstantTables.lengths[2] = CharStringDecoder.decodeValue("", (byte) 108, 69).length();
  }
}
