/*
 * Fills CountTypeSwitch's lookup array, sized to LegacyChatMode's constant count, with values for
 * PLAYER and CONSOLE.
 */
package com.prisarel.chat;

class EnumSwitchMap6 {
    static int[] ordinals;

  static int[] switchKeys;
  private static int[] unusedTable;

  static {
    // ordinals has to exist before the map reads from it.
    EnumSwitchMap6.initOrdinals();
    CountTypeSwitch.$SwitchMap$com$prisarel$chat$CountType = new int[LegacyChatMode.values().length];
    outer: {
      first: {
        // Catching NoSuchFieldError leaves a slot at zero when the loaded enum lacks that
        // constant, and the other entry is still set.
        try {
          CountTypeSwitch.$SwitchMap$com$prisarel$chat$CountType[LegacyChatMode.PLAYER.ordinal()] = EnumSwitchMap6.ordinals[0];
        } catch (NoSuchFieldError e) {
          break first;
        }
        if ((0x61 ^ 0x64) == 0) {
          break outer;
        }
      }
      second: {
        try {
          CountTypeSwitch.$SwitchMap$com$prisarel$chat$CountType[LegacyChatMode.CONSOLE.ordinal()] = EnumSwitchMap6.ordinals[1];
        } catch (NoSuchFieldError e) {
          break second;
        }
      }
    }
  }

  private static void initOrdinals() {
    EnumSwitchMap6.ordinals = new int[2];
    EnumSwitchMap6.ordinals[0] = OffsetDecoder.decodeValue("", (byte) 90, 69).length();
    EnumSwitchMap6.ordinals[1] = CharStringDecoder.decodeText("", (byte) 90, 67).length();
  }
}
