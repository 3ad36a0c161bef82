package com.prisarel.chat;

class ConstantTable4 {
   private static int[] lengths;
   static int[] table;

   private static void initLengths() {
      PriceSwitchMap.costTable = new int[2];
      PriceSwitchMap.costTable[0] = StringDecoder15.decodeMidAlt("", (byte)118, 68).length();
      PriceSwitchMap.costTable[1] = StringDecoder7.decodeLow("", (byte)118, 65).length();
   }
}
