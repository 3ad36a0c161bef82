package com.prisarel.chat;

class WriteModeSwitchMap {
  private static int valueB;
  private static int valueA = Integer.reverse(-2147483648);
  static final int[] $SwitchMap$com$prisarel$chat$ChannelType2;

  static {
    valueB = Integer.reverse(1073741824);
    $SwitchMap$com$prisarel$chat$ChannelType2 = new int[ChannelType2.values().length];
    try {
      $SwitchMap$com$prisarel$chat$ChannelType2[ChannelType2.PRIMARY.ordinal()] = valueA;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prisarel$chat$ChannelType2[ChannelType2.SECONDARY.ordinal()] = valueB;
    } catch (NoSuchFieldError e) {}
  }
}
