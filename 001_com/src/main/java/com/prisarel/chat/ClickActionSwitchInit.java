/*
 * Builds a lookup array, indexed by ClickEvent.Action ordinal, that gives the actions OPEN_URL,
 * RUN_COMMAND and SUGGEST_COMMAND a case number each, copied from ByteLengthTable.codes. The
 * static block runs once, when the class is first initialised, and writes into the array held by
 * ByteLengthTable. That class's codes must therefore be set before any entry is copied.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

class ClickActionSwitchInit {

    static int[] clickCodes;

    private static int[] reservedCodes;

    // Maps each click action to its switch case index.
    static {
        // Must run before the fills below, since each entry copies a value out of
        // ByteLengthTable.codes.
        ByteLengthTable.initCodes();
        // Sized to the number of actions, so every ordinal is a valid index; actions not assigned
        // below keep the default 0.
        ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        fill: {
            openUrl: {
                // If OPEN_URL is absent from the linked library, NoSuchFieldError skips only this
                // entry, and filling moves on to RUN_COMMAND.
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = ByteLengthTable.codes[0];
                } catch (NoSuchFieldError e) {
                    break openUrl;
                }
                "".length();
                if ((0xba ^ 0xbf) == 0) {
                    break fill;
                }
            }
            runCommand: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = ByteLengthTable.codes[1];
                } catch (NoSuchFieldError e) {
                    break runCommand;
                }
                "".length();
                if (XorDecoder.decode("\u009f\u00a0\u00a1", (byte) 77, 65)
                        .length() <= ((0x51 ^ 0x39 ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
                        ^ -LegacyStringCipher.decode("\u009f", (byte) 77, 65).length()))) {
                    break fill;
                }
            }
            suggestCommand: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = ByteLengthTable.codes[2];
                } catch (NoSuchFieldError e) {
                    break suggestCommand;
                }
                "".length();
                if (KeyedDecoder.unmask("\u03d5", (byte) 77, 69).length()
                        > SaltedDecoder.reveal("\u04dc\u04dd", (byte) 77, 70)
                        .length()) {}
            }
        }
    }
}
