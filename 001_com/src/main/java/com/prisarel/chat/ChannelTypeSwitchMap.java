/*
 * Builds a table indexed by LegacyChatMode ordinal, stored in LegacyChatConstants, that gives
 * PLAYER and CONSOLE their case numbers. The static initializer first fills indices with two
 * decoder-result lengths and then copies them into those two slots.
 */
package com.prisarel.chat;

class ChannelTypeSwitchMap {
    static int[] indices;


  private static int[] switchIndexes;
  static int[] fallbackIndexes;

  // Fills the ordinal table used by switches over LegacyChatMode.
  static {
    // This call must run first because the assignments below read indices.
    ChannelTypeSwitchMap.initSwitchIndexes();
    // The new array is zero-filled and sized to every mode, so an unmapped mode reads 0.
    LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
    mapping: {
      primary: {
        try {
          LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = ChannelTypeSwitchMap.indices[0];
        } catch (NoSuchFieldError e) {
          // If PLAYER is missing from the runtime enum, only its slot is skipped and it stays 0.
          break primary;
        }
        "".length();
        if ((0x11 ^ 0x5b ^ (0x66 ^ 0x28)) != (105 + 93 - 165 + 120 ^ 8 + 48 - 18 + 119)) {
          break mapping;
        }
      }
      secondary: {
        try {
          LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = ChannelTypeSwitchMap.indices[1];
        } catch (NoSuchFieldError e) {
          break secondary;
        }
        "".length();
      }
    }
  }

  private static void initSwitchIndexes() {
    ChannelTypeSwitchMap.indices = new int[2];
    int off = 0;

    ChannelTypeSwitchMap.indices[off++] = CharOffsetDecoder.decodeChars127First("\u009f", (byte) 7, 65).length();
    ChannelTypeSwitchMap.indices[off++] = IndexShiftDecoder.decodeChars949First("\u03d5\u03d6", (byte) 7, 69).length();
  }
}
