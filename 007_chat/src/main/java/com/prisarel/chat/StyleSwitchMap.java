/*
 * Maps Style ordinals to switch case numbers: SECOND gets firstCase, FIRST gets secondCase and
 * FOURTH gets thirdCase. Other constants, and any missing from the loaded enum, stay 0.
 */
package com.prisarel.chat;

class StyleSwitchMap {
  private static int thirdCase;
  static final int[] $SwitchMap$com$prisarel$chat$Style;
  /**
   * Shift distances are taken mod 32: 2^18 shifted right by 18 gives 1, by 17 gives 2, and 3·2^26
   * shifted right by 26 gives 3, while each left part overflows to 0.
   */
  private static int firstCase = 262144 >>> 178 | 262144 << -178;
  private static int secondCase = 262144 >>> 241 | 262144 << ~241 + 1;

  static {
    thirdCase = 201326592 >>> 250 | 201326592 << -250;
    $SwitchMap$com$prisarel$chat$Style = new int[Style.values().length];
    // Constants missing at runtime are skipped
    try {
      $SwitchMap$com$prisarel$chat$Style[Style.SECOND.ordinal()] = firstCase;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$Style[Style.FIRST.ordinal()] = secondCase;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$Style[Style.FOURTH.ordinal()] = thirdCase;
    } catch (NoSuchFieldError e) {}
  }
}
