/*
 * Maps each ChatType ordinal to a switch case number. Constants that are not listed here, or that
 * are absent from the loaded enum, keep the array's default of 0.
 */
package com.prisarel.chat;

class ChatTypeSwitchMap2 {
  static final int[] $SwitchMap$com$prisarel$chat$ChatType;
  private static int secondCase;
  /**
   * Shift distances are taken mod 32, so this shifts 2^20 right by 20 to get 1, while the left
   * part overflows to 0. secondCase moves bit 30 to bit 1, giving 2.
   */
  private static int firstCase = 1048576 >>> 180 | 1048576 << ~180 + 1;

  static {
    secondCase = Integer.reverse(1073741824);
    $SwitchMap$com$prisarel$chat$ChatType = new int[ChatType.values().length];
    // Constants missing at runtime are skipped
    try {
      $SwitchMap$com$prisarel$chat$ChatType[ChatType.FIRST.ordinal()] = firstCase;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$ChatType[ChatType.SECOND.ordinal()] = secondCase;
    } catch (NoSuchFieldError e) {}
  }
}
