package com.prisarel.chat;

class ModeSwitchMap2
{
  static final int[] $SwitchMap$com$prisarel$chat$HorizontalSteering;
  private static int firstCode = Integer.reverse(Integer.MIN_VALUE);
  private static int secondCode = 4 >>> 129 | 4 << ~129 + 1;
  private static int thirdCode;
  private static int fourthCode;
  private static int fifthCode;
  private static int sixthCode;
  private static int seventhCode;

  static
  {
    thirdCode = Integer.reverse(-1073741824);
    fourthCode = (512 >>> 39 | 512 << ~39 + 1) & ~0;
    fifthCode = (2560 >>> 9 | 2560 << -9) & ~0;
    sixthCode = Integer.reverse(1610612736);
    seventhCode = Integer.reverse(-536870912);
    $SwitchMap$com$prisarel$chat$HorizontalSteering = new int[HorizontalSteering.values().length];
    try {
      $SwitchMap$com$prisarel$chat$HorizontalSteering[HorizontalSteering.SECOND.ordinal()] = firstCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$HorizontalSteering[HorizontalSteering.THIRD.ordinal()] = secondCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$HorizontalSteering[HorizontalSteering.FOURTH.ordinal()] = thirdCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$HorizontalSteering[HorizontalSteering.NINETEENTH.ordinal()] = fourthCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$HorizontalSteering[HorizontalSteering.TWENTIETH.ordinal()] = fifthCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$HorizontalSteering[HorizontalSteering.TWENTY_FIRST.ordinal()] = sixthCode;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$HorizontalSteering[HorizontalSteering.TWENTY_SECOND.ordinal()] = seventhCode;
    } catch (NoSuchFieldError e) {}
  }
}
