/*
 * Holds two static int arrays; the private initializer fills values with the lengths of two
 * decoded strings, one from each decoder.
 */
package com.prisarel.chat;

class CounterLengths {
    static int[] values;

   static int[] lengths;

   private static void initLengths() {
      CounterLengths.values = new int[2];
      // decode949Alt keeps the input length, so this one-char input stores 1 in values[0].
      CounterLengths.values[0] = StringCipher9.decode949Alt("\u03d5", (byte)44, 68).length();
      CounterLengths.values[1] = LegacyStringDecoder3.unwrapKey("\u009f\u00a0", (byte)44, 65).length();
   }
}
