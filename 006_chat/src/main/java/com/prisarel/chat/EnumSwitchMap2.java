/*
 * Holds two private static int values, each set at class initialization from a bit-reversal or
 * shift expression.
 */
package com.prisarel.chat;

class EnumSwitchMap2 {

    private static int firstMapping = Integer.reverse(Integer.MIN_VALUE);
    private static int secondMapping = 33554432 >>> 216 | 33554432 << ~216 + 1;

}
