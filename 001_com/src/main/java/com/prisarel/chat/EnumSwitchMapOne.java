/*
 * Fills the LegacyChatMode lookup table in LegacyChatConstants, which maps the PLAYER and CONSOLE
 * ordinals to entries of ordinalSlots so a switch can turn a mode into a small int. It runs once,
 * at class load.
 */
package com.prisarel.chat;

class EnumSwitchMapOne {
   static int[] switchMap;
   private static int[] switchSlots;

   static {
      // Called before ordinalSlots is read below.
      LegacyChatConstants.initOrdinalSlots();
      // Sized by the number of modes, so every ordinal is a valid index, and any mode left
      // unassigned maps to 0.
      LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
      // fills the switch table, skipping constants that are missing at runtime
      fill: {
         firstEntry: {
            try {
               LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = LegacyChatConstants.ordinalSlots[0];
            } catch (NoSuchFieldError e) {
               break firstEntry;
            }
            "".length();
            if ((0x11 ^ 0x5b ^ (0x66 ^ 0x28)) != (105 + 93 - 165 + 120 ^ 8 + 48 - 18 + 119)) {
               break fill;
            }
         }
         secondEntry: {
            try {
               LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = LegacyChatConstants.ordinalSlots[1];
            } catch (NoSuchFieldError e) {
               break secondEntry;
            }
            "".length();
         }
      }
   }
}
