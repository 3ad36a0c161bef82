/*
 * Builds the LegacyChatMode lookup table held in PriceSwitchMap, mapping the PLAYER and CONSOLE
 * ordinals to the two entries of slotValues. The static block calls initMapSlots first because the
 * table entries are copied from slotValues, which is null until that call.
 */
package com.prisarel.chat;

class EnumSwitchMapTwo {
    static int[] slotValues;

   private static int[] mapSlots;
   static int[] ordinalMap;

   static {
      EnumSwitchMapTwo.initMapSlots();
      // Sized by LegacyChatMode at runtime; unmapped constants stay zero.
      PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
      // fills the switch table, skipping constants that are missing at runtime
      fill: {
         firstEntry: {
            try {
               PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = EnumSwitchMapTwo.slotValues[0];
            } catch (NoSuchFieldError e) {
               break firstEntry;
            }
            "".length();
            if (null != null) {
               break fill;
            }
         }
         secondEntry: {
            try {
               PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = EnumSwitchMapTwo.slotValues[1];
            } catch (NoSuchFieldError e) {
               break secondEntry;
            }
            "".length();
         }
      }
   }

    /**
     * Each slot is the length of a decoded string, so the values depend on the decoders' output
     * rather than on literals.
     */
    private static void initMapSlots() {
        EnumSwitchMapTwo.slotValues = new int[2];
        EnumSwitchMapTwo.slotValues[0] = PaddingHelperD.decodeShift949("\u03d5", (byte) 9, 68).length();
        EnumSwitchMapTwo.slotValues[1] = LengthProbeD2.decodeShift127("\u009f\u00a0", (byte) 9, 67).length();
    }
}
