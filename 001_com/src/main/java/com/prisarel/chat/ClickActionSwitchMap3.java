/*
 * Builds a table indexed by ClickEvent.Action ordinal, stored in ByteLengthTable, that gives
 * OPEN_URL, RUN_COMMAND and SUGGEST_COMMAND their case numbers. The static initializer first fills
 * actionIndexes with three decoder-result lengths. It then allocates the table and copies those
 * values into the three action slots in that order. Each slot has its own NoSuchFieldError guard,
 * so a missing action skips only its own slot.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

class ClickActionSwitchMap3 {

  static int[] switchIndexes;
  private static int[] actionIndexes;

  // Fills the ordinal table used by switches over ClickEvent.Action.
  static {
    // This must run before the table is filled because every slot assignment reads actionIndexes.
    ClickActionSwitchMap3.initActionIndexes();
    // The new array starts zero-filled and is sized to all actions, so any action not set here
    // maps to 0.
    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
    mapping: {
      openUrl: {
        try {
          ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = ClickActionSwitchMap3.actionIndexes[0];
        } catch (NoSuchFieldError e) {
          // Catching NoSuchFieldError lets this load against a library whose ClickEvent.Action has
          // no OPEN_URL, and the break moves on to the RUN_COMMAND step.
          break openUrl;
        }
        "".length();
        if ((0xba ^ 0xbf) == 0) {
          break mapping;
        }
      }
      runCommand: {
        try {
          ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = ClickActionSwitchMap3.actionIndexes[1];
        } catch (NoSuchFieldError e) {
          break runCommand;
        }
        "".length();
        if (CharShiftDecoder.decodeChars1212First("\u04dc\u04dd\u04de", (byte) 69, 70)
            .length() <= ((0x51 ^ 0x39 ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
            ^ -StringDecoder11.decodeChars1212First("\u04dc", (byte) 69, 70).length()))) {
          break mapping;
        }
      }
      suggestCommand: {
        try {
          ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = ClickActionSwitchMap3.actionIndexes[2];
        } catch (NoSuchFieldError e) {
          break suggestCommand;
        }
        "".length();
        if (OffsetStringDecoder.decodeChars127Second("\u009f", (byte) 69, 67).length()
            > ShiftedTextDecoder.decodeChars1212Second("\u04dc\u04dd", (byte) 69, 71).length()) {}
      }
    }
  }

  /**
   * The entries follow the order OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND used above, and each is
   * the length of a result from a decoder in another class.
   */
  private static void initActionIndexes() {
    ClickActionSwitchMap3.actionIndexes = new int[3];
    int off = 0;

    ClickActionSwitchMap3.actionIndexes[off++] = StringDecoder16.decodeChars1212Second("\u04dc", (byte) 97, 71).length();
    ClickActionSwitchMap3.actionIndexes[off++] = StringShiftDecoder.decodeChars1212First("\u04dc\u04dd", (byte) 97, 70).length();
    ClickActionSwitchMap3.actionIndexes[off++] = StringShiftDecoder2.decodeChars949Second("\u03d5\u03d6\u03d7", (byte) 97, 68).length();
  }
}
