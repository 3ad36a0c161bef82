package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

class LegacyClickActionMap {
    static int[] bmpLengths;

    private static int[] unusedCodes;

    static int[] lengthTable;

    /**
     * Entries 0 to 2 equal the input lengths 1, 2 and 3.
     */
    private static void initBmpLengths() {
        LegacyClickActionMap.bmpLengths = new int[2 + 1];
        LegacyClickActionMap.bmpLengths[0] = StringDecoder18.unshiftChars1212("\u04dc", (byte) 106, 70).length();
        LegacyClickActionMap.bmpLengths[1] = StringDecoder16.decodeShift949("\u03d5\u03d6", (byte) 106, 69).length();
        LegacyClickActionMap.bmpLengths[2] = StringDecoder7.decodeWideAlt("\u04dc\u04dd\u04de", (byte) 106, 70).length();
    }

    // Maps each ClickEvent.Action ordinal to a value from the shared length table
    static {
        LegacyClickActionMap.initBmpLengths();
        // The array is sized by the Action values present at runtime, so it matches the loaded
        // bungee version.
        ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        fill: {
            openUrl: {
                try {
                    // NoSuchFieldError is caught so that a library without this constant skips
                    // only this entry.
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = LegacyClickActionMap.bmpLengths[0];
                } catch (NoSuchFieldError ignored) {
                    break openUrl;
                }
                "".length();
                // This is 5 == 0, which is never true, so control falls through to the next block.
                if ((0xba ^ 0xbf) == 0) {
                    break fill;
                }
            }
            runCommand: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = LegacyClickActionMap.bmpLengths[1];
                } catch (NoSuchFieldError ignored) {
                    break runCommand;
                }
                "".length();
                // The condition depends only on fixed input lengths, so it evaluates the same on
                // every run.
                if (StringShiftDecoder.decodeShiftMinus1212("\u04dc\u04dd\u04de", (byte) 110, 71).length() <= ((0x51
                        ^ 0x39 ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
                        ^ -StringDecoder14.unshiftCharsAlt1212("\u04dc", (byte) 110, 70).length()))) {
                    break fill;
                }
            }
            suggestCommand: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = LegacyClickActionMap.bmpLengths[2];
                } catch (NoSuchFieldError ignored) {
                    break suggestCommand;
                }
                "".length();
                // The if body is empty, so the result of this comparison has no effect.
                if (CharStringDecoder.decodeNarrow("\u03d5", (byte) 110, 68).length()
                        > CharStringDecoder.decodeWide("\u04dc\u04dd", (byte) 110, 70).length()) {}
            }
        }
    }
}
