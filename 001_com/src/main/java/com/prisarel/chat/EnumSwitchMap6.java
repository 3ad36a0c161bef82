package com.prisarel.chat;

class EnumSwitchMap6 {
  static int[] switchKeys;
  private static int[] unusedTable;

  static {
    CountTypeSwitch.initOrdinals();
    CountTypeSwitch.$SwitchMap$com$prisarel$chat$CountType = new int[CountType.values().length];
    outer: {
      first: {
        try {
          CountTypeSwitch.$SwitchMap$com$prisarel$chat$CountType[CountType.PRIMARY.ordinal()] = CountTypeSwitch.ordinals[0];
        } catch (NoSuchFieldError e) {
          break first;
        }
        if ((0x61 ^ 0x64) == 0) {
          break outer;
        }
      }
      second: {
        try {
          CountTypeSwitch.$SwitchMap$com$prisarel$chat$CountType[CountType.SECONDARY.ordinal()] = CountTypeSwitch.ordinals[1];
        } catch (NoSuchFieldError e) {
          break second;
        }
      }
    }
  }

  private static void initOrdinals() {
    CountTypeSwitch.ordinals = new int[2];
    CountTypeSwitch.ordinals[0] = OffsetDecoder.decodeValue("", (byte) 90, 69).length();
    CountTypeSwitch.ordinals[1] = CharStringDecoder.decodeText("", (byte) 90, 67).length();
  }
}
