/*
 * Builds an array, indexed by ClickEvent.Action ordinal, that gives three click actions their case
 * numbers so switch code elsewhere can branch on an action. The static block first fills
 * caseNumbers through initTables. It then sizes the shared switch-map array to the enum's length
 * and writes one entry per action, each in its own try block.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

class ClickActionMapHolder {
    private static int[] localTable;
    private static int[] caseNumbers;
    static int[] sharedTable;

    static {
        // This call must come first, because the assignments below read caseNumbers, which is null
        // until initTables allocates it.
        ClickActionMapHolder.initTables();
        // The array is sized by values().length so every ordinal has a slot; slots never written
        // stay 0, since Java zero-fills new int arrays.
        ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        l1: {
            l2: {
                // Catching NoSuchFieldError means a runtime enum without OPEN_URL skips only this
                // entry instead of failing class initialization.
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = ClickActionMapHolder.caseNumbers[0];
                } catch (NoSuchFieldError e) {
                    break l2;
                }
                "".length();
                // 0xba ^ 0xbf is 5, so this test is false and control goes on to RUN_COMMAND.
                if ((0xba ^ 0xbf) == 0) {
                    break l1;
                }
            }
            l3: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = ClickActionMapHolder.caseNumbers[1];
                } catch (NoSuchFieldError e) {
                    break l3;
                }
                "".length();
                if (ByteCountProbe.decodeLowAlt("\u009f\u00a0\u00a1", (byte) 43, 67).length()
                        <= ((0x51 ^ 0x39 ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
                        ^ -StringShiftDecoder.decodeShiftMinus1212Alt("\u04dc", (byte) 43, 70).length()))) {
                    break l1;
                }
            }
            l4: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = ClickActionMapHolder.caseNumbers[2];
                } catch (NoSuchFieldError e) {
                    break l4;
                }
                "".length();
                if (CharStringDecoder.decodeAlt("\u009f", (byte) 43, 65).length()
                        > StringDecoder7.decodeNarrowAlt("\u03d5\u03d6", (byte) 43, 69).length()) {
                }
            }
        }
    }

    private static void initTables() {
        // Each case number is the length of a decoded string, so the mapping values depend only on
        // these decoder calls.
        ClickActionMapHolder.caseNumbers = new int[3];
        ClickActionMapHolder.caseNumbers[0] = StringDecoder15.decodeMid("\u03d5",
                (byte) 107, 69).length();
        ClickActionMapHolder.caseNumbers[1] = LegacyStringDecoder.decodeAscii("\u009f\u00a0",
                (byte) 107, 67).length();
        ClickActionMapHolder.caseNumbers[2] = CharStringDecoder.decodeMid("\u03d5\u03d6\u03d7",
                (byte) 107, 69).length();
    }
}
