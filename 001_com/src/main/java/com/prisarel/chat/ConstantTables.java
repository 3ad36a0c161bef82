package com.prisarel.chat;

class ConstantTables {
  private static int[] unusedTable;
  static int[] keyLengths;

  private static void initLengths() {
    ByteLengthTable.lengths = new int[3];
    ByteLengthTable.lengths[0] = StringDecoder15.decodeData("", (byte) 108, 70).length();
    ByteLengthTable.lengths[1] = StringDecoder16.decodeData("", (byte) 108, 70).length();
    ByteLengthTable.lengths[2] = CharStringDecoder.decodeValue("", (byte) 108, 69).length();
  }
}
