package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

/**
 * Maps ClickEvent.Action ordinals to case numbers 1 to 3. Actions that are not listed stay at 0.
 */
class LegacyClickActionSwitchMap {
    static int[] actionCodes;
    private static int[] actionLengths;

    static {
        // Fill the switch table; constants missing at runtime are skipped
        LegacyClickActionSwitchMap.initActionTable();
        // Sized from the runtime enum, so it tolerates actions the library adds or removes.
        ClickActionSwitch.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        table: {
            openUrl: {
                // A missing OPEN_URL constant raises NoSuchFieldError, which only skips this
                // entry.
                try {
                    ClickActionSwitch.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = ClickActionSwitch.switchValues[0];
                } catch (NoSuchFieldError e) {
                    break openUrl;
                }
                "".length();
                // 0xba ^ 0xbf is 5, so this comparison is false.
                if ((0xba ^ 0xbf) == 0) {
                    break table;
                }
            }
            runCommand: {
                try {
                    ClickActionSwitch.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = ClickActionSwitch.switchValues[1];
                } catch (NoSuchFieldError e) {
                    break runCommand;
                }
                "".length();
                if (TextDecoder.decodeShift127("\u009f\u00a0\u00a1", (byte) 31, 67)
                        .length() <= ((0x51 ^ 0x39 ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
                        ^ -OffsetDecoder.decodeShift127Alt("\u009f", (byte) 31, 65).length()))) {
                    break table;
                }
            }
            suggestCommand: {
                try {
                    ClickActionSwitch.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = ClickActionSwitch.switchValues[2];
                } catch (NoSuchFieldError e) {
                    break suggestCommand;
                }
                "".length();
                if (LiteralDecoder.decodeShift127("\u009f", (byte) 31, 67).length()
                        > ConstantDecoder.decodeShift127Alt("\u009f\u00a0", (byte) 31, 65).length()) {}
            }
        }
    }

    private static void initActionTable() {
        // Three case numbers taken from the lengths of strings of one, two and three chars, giving
        // 1, 2 and 3.
        ClickActionSwitch.switchValues = new int[3];
        ClickActionSwitch.switchValues[0] = OldStringDecoder.decodeOffset949B("\u03d5",
                (byte) 85, 69).length();
        ClickActionSwitch.switchValues[1] = StringDecoder7.decodeLowAlt("\u009f\u00a0",
                (byte) 85, 67).length();
        ClickActionSwitch.switchValues[2] = CharShiftDecoder.decodeShift127("\u009f\u00a0\u00a1",
                (byte) 85, 67).length();
    }
}
