/*
 * Builds the ByteLengthTable lookup for ClickEvent.Action, mapping the ordinals of OPEN_URL,
 * RUN_COMMAND and SUGGEST_COMMAND to three codes. The codes are computed into actionCodes first
 * and then copied into the table, in that order, when the class initializes. Actions missing at
 * runtime keep a zero slot.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

class ClickActionRemap {
    // Fills the ClickEvent.Action ordinal lookup table; each entry is skipped when the constant is missing at runtime.
    static {
        // Must run first, because each table entry below reads from actionCodes.
        ClickActionRemap.initActionCodes();
        // Sized to the runtime count of actions, so every ordinal is a valid index; actions not
        // listed below stay 0.
        ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        fill: {
            openUrl: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = ClickActionRemap.actionCodes[0];
                } catch (NoSuchFieldError e) {
                    // Leaves only this block, so the next action is still tried.
                    break openUrl;
                }
                "".length();
                // 0xba ^ 0xbf is 5, never 0, so filling always continues with RUN_COMMAND.
                if ((0xba ^ 0xbf) == 0) {
                    break fill;
                }
            }
            runCommand: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = ClickActionRemap.actionCodes[1];
                } catch (NoSuchFieldError e) {
                    break runCommand;
                }
                "".length();
                if (CharLengthHelper.unshiftCharsShort("\u009f\u00a0\u00a1", (byte) 99, 67)
                        .length() <= ((0x51 ^ 0x39 ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
                        ^ -ActionMaskDecoder.decode("\u04dc", (byte) 99, 70).length()))) {
                    break fill;
                }
            }
            suggestCommand: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = ClickActionRemap.actionCodes[2];
                } catch (NoSuchFieldError e) {
                    break suggestCommand;
                }
                "".length();
                if (ActionProbeDecoder.decode("\u04dc", (byte) 99, 70).length()
                        > ActionLengthDecoder.decodeMid("\u03d5\u03d6", (byte) 99, 69).length()) {}
            }
        }
    }

    static int[] actionSlots;

    private static int[] hiddenSlots;

    /**
     * Three codes, indexed 0 to 2 in the order OPEN_URL, RUN_COMMAND and SUGGEST_COMMAND are
     * filled.
     */
    private static int[] actionCodes;

    private static void initActionCodes() {
        // Each code is the length of a decoded string, so it is never negative.
        ClickActionRemap.actionCodes = new int[3];
        ClickActionRemap.actionCodes[0] = ByteStringDecoder.decodeShift127Alt("\u009f", (byte) 1, 65).length();
        ClickActionRemap.actionCodes[1] = LengthProbeG.decodeShiftMinus949("\u03d5\u03d6", (byte) 1, 68).length();
        ClickActionRemap.actionCodes[2] = CharLengthHelper.unshiftCharsAlt1212("\u04dc\u04dd\u04de", (byte) 1, 70).length();
    }

}
