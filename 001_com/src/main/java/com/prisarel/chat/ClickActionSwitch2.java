/*
 * Fills the shared ClickEvent.Action switch table in ByteLengthTable once, when the class loads.
 * It first fills lengths in initLengths, then copies lengths[0], lengths[1] and lengths[2] into
 * the table slots at the ordinals of OPEN_URL, RUN_COMMAND and SUGGEST_COMMAND, in that order.
 * Each copy sits in its own labelled block, so a failure skips only that one entry.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

class ClickActionSwitch2 {
    /**
     * Package-visible and filled by initLengths, which must run before the table copies read it.
     */
    static int[] lengths;

   private static int[] switchCodes;

   // Builds the switch table for ClickEvent.Action values.
   static {
      ClickActionSwitch2.initLengths();
      // The table is sized to the running Action enum, so every ordinal is a valid index, and any
      // slot left unfilled stays 0.
      ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
      fill: {
         openUrl: {
            try {
               ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = ClickActionSwitch2.lengths[0];
            } catch (NoSuchFieldError e) {
               // A NoSuchFieldError means this constant is missing from the loaded library, so the
               // entry is skipped and the next block runs.
               break openUrl;
            }
            "".length();
            // If this condition holds, leaving fill skips the RUN_COMMAND and SUGGEST_COMMAND
            // entries.
            if ((0xba ^ 0xbf) == 0) {
               break fill;
            }
         }
         runCommand: {
            try {
               ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = ClickActionSwitch2.lengths[1];
            } catch (NoSuchFieldError e) {
               break runCommand;
            }
            "".length();
            if (LegacyStringCipher.decode("\u04dc\u04dd\u04de", (byte)18, 71)
                  .length() <= ((0x51 ^ 0x39 ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
                  ^ -TextDecoder.decode("\u009f", (byte)18, 67).length()))) {
               // Leaving fill here skips only the SUGGEST_COMMAND entry.
               break fill;
            }
         }
         suggestCommand: {
            try {
               ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = ClickActionSwitch2.lengths[2];
            } catch (NoSuchFieldError e) {
               break suggestCommand;
            }
            "".length();
            if (CharShiftDecoder.decode("\u04dc", (byte)18, 70).length()
                  > StringUnscrambler.decode("\u009f\u00a0", (byte)18, 65)
                  .length()) {}
         }
      }
   }

   /**
    * Holds the three values copied into the table, each taken as the length of a decoded string.
    */
   private static void initLengths() {
      ClickActionSwitch2.lengths = new int[3];
      ClickActionSwitch2.lengths[0] = StringShiftDecoder.decodeShiftMinus949Alt("\u03d5", (byte)20, 69).length();
      ClickActionSwitch2.lengths[1] = StringDecoder82.decodeAlt("\u009f\u00a0", (byte)20, 67).length();
      ClickActionSwitch2.lengths[2] = StringDecoder5.decodeShift1212("\u04dc\u04dd\u04de", (byte)20, 71).length();
   }
}
