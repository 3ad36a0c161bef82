/*
 * The static initializer fills the ordinal lookup table that ClickActionCodes uses to switch over
 * chat click actions. It first initialises the action codes. It then sizes the table to the number
 * of ClickEvent.Action constants and stores a code at the ordinals of OPEN_URL, RUN_COMMAND and
 * SUGGEST_COMMAND. Each store catches NoSuchFieldError, so if the library lacks an action, its
 * slot stays zero and the next action is tried.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

class ClickActionSwitchMap2 {
    static int[] actionOrdinals;
    private static int[] spareCodes;

    static {
        ClickActionCodes.initActionCodes();
        // Sizing by values().length makes every ordinal a valid index; slots that are not assigned
        // stay zero.
        ClickActionCodes.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];

        Label_0048: {
            openUrl: {
                try {
                    ClickActionCodes.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = ClickActionCodes.actionCodes[0];
                } catch (NoSuchFieldError e) {
                    break openUrl;
                }

                "".length();

                // 0xba ^ 0xbf is 5, so this test is false and control always goes on to
                // RUN_COMMAND.
                if ((0xba ^ 0xbf) == 0x0) {
                    break Label_0048;
                }
            }

            runCommand: {
                try {
                    ClickActionCodes.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = ClickActionCodes.actionCodes[1];
                } catch (NoSuchFieldError e) {
                    break runCommand;
                }

                "".length();

                // When this length test holds, the labelled block is left, and SUGGEST_COMMAND
                // keeps its zero slot.
                if (AltLowShiftDecoder.decodeLowShift127("", (byte) 123, 67).length() <= ((0x51 ^ 0x39
                        ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
                                ^ -LegacyStringDecoder.decodeMid("", (byte) 123, 69).length())))
                {
                    break Label_0048;
                }
            }

            suggestCommand: {
                try {
                    ClickActionCodes.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = ClickActionCodes.actionCodes[2];
                } catch (NoSuchFieldError e) {
                    break suggestCommand;
                }

                "".length();

                if (StringDecoder20.decodeOffset127Alt("", (byte) 123, 65).length() > StringDecoder12.decodeByOffset1212Alt("", (byte) 123, 70).length()) {

                }
            }
        }
    }
    
}
