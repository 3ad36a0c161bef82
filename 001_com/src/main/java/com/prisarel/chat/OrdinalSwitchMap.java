/*
 * Fills the LegacyChatMode switch lookup table held in LegacyChatConstants when the class loads.
 * It maps the PLAYER and CONSOLE ordinals to case numbers taken from a private table.
 */
package com.prisarel.chat;

class OrdinalSwitchMap {

  static int[] switchIndex;

  private static int[] ordinals;

  static {
    // Must run first, because the assignments below read from the ordinals table.
    OrdinalSwitchMap.initOrdinals();
    LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
    // Each constant is mapped in its own try block, so a missing constant leaves its slot at zero
    // without stopping the other mapping.
    try {
      LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] =
          OrdinalSwitchMap.ordinals[0];
    } catch (NoSuchFieldError ignored) {
      // The enum constant may be missing at runtime.
    }
    try {
      LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] =
          OrdinalSwitchMap.ordinals[1];
    } catch (NoSuchFieldError ignored) {
      // The enum constant may be missing at runtime.
    }
  }

  private static void initOrdinals() {

    OrdinalSwitchMap.ordinals = new int[2];
    OrdinalSwitchMap.ordinals[0] = LengthProbeG2.decodeOffset127Alt("", (byte) 36, 65).length();
    OrdinalSwitchMap.ordinals[1] = LengthProbeG2.decodeOffset1212Alt("", (byte) 36, 70).length();
  }
}
