/*
 * Builds a lookup table that turns a TimeUnit's ordinal into a small case code for a switch over
 * TimeUnit. The seven codes are computed into static fields once, when the class is initialized.
 * The static block then writes them into an array indexed by ordinal. Readers take the code with
 * table[unit.ordinal()].
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

// The switch map of NanoTimer's switch over TimeUnit (cases 1-7 = NANOSECONDS..DAYS in its case order;
// 007 TimeUnitOrdinals has the same table).
class ModeSwitchMap2
{
  /**
   * Indexed by TimeUnit ordinal; any slot that is never assigned holds 0, which matches no case
   * code.
   */
  static final int[] $SwitchMap$java$util$concurrent$TimeUnit;
  private static int firstCode = Integer.reverse(Integer.MIN_VALUE);
  private static int secondCode = 4 >>> 129 | 4 << ~129 + 1;
  private static int thirdCode;
  private static int fourthCode;
  private static int fifthCode;
  private static int sixthCode;
  private static int seventhCode;

  /**
   * Runs after the field initializers above, so firstCode and secondCode are already set before
   * the table is filled.
   */
  static
  {
    thirdCode = Integer.reverse(-1073741824);
    fourthCode = (512 >>> 39 | 512 << ~39 + 1) & ~0;
    fifthCode = (2560 >>> 9 | 2560 << -9) & ~0;
    sixthCode = Integer.reverse(1610612736);
    seventhCode = Integer.reverse(-536870912);
    // Sizing from values() at run time means every ordinal of the loaded TimeUnit fits, even if
    // its constant set differs.
    $SwitchMap$java$util$concurrent$TimeUnit = new int[TimeUnit.values().length];
    // Each assignment has its own try so that a constant missing at run time leaves only its slot
    // at 0 while the others are still filled.
    try {
      $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.NANOSECONDS.ordinal()] = firstCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MICROSECONDS.ordinal()] = secondCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MILLISECONDS.ordinal()] = thirdCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.SECONDS.ordinal()] = fourthCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MINUTES.ordinal()] = fifthCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.HOURS.ordinal()] = sixthCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.DAYS.ordinal()] = seventhCode;
    } catch (NoSuchFieldError e) {}
  }
}
