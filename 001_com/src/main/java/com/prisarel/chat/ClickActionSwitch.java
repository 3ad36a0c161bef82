/*
 * Fills ByteLengthTable's switch map, indexed by ClickEvent.Action ordinal, with codes for
 * OPEN_URL, RUN_COMMAND and SUGGEST_COMMAND. actionCodes must be set first, since each entry
 * copies from it. Each write sits in its own NoSuchFieldError guard, so an action absent from the
 * loaded Bungee enum is skipped and the rest still fill. Any slot left unset stays 0.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;

class ClickActionSwitch {
    static int[] actionCodes;

    private static int[] unusedActionIndexes;
    static int[] actionIndexes;

    /**
     * Runs first in the static block, because the mapping below reads actionCodes[0] to [2].
     */
    private static void initActionIndexes() {
        ClickActionSwitch.actionCodes = new int[3];
        ClickActionSwitch.actionCodes[0] = SignCodec.decode("\u009f", (byte) 15, 65).length();
        ClickActionSwitch.actionCodes[1] = MarkCodec.unmask("\u03d5\u03d6", (byte) 15, 68).length();
        ClickActionSwitch.actionCodes[2] = ScriptCodec.unmask("\u03d5\u03d6\u03d7", (byte) 15, 68).length();
    }

    static {
        ClickActionSwitch.initActionIndexes();
        // Sized from the running enum's values(), so every ordinal has a slot, whatever version of
        // ClickEvent is loaded.
        ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        // Actions missing from the running enum are skipped.
        mapping: {
            openUrl: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = ClickActionSwitch.actionCodes[0];
                } catch (NoSuchFieldError e) {
                    break openUrl;
                }
                // 0xba ^ 0xbf is 5, so this never leaves the block early and RUN_COMMAND is always
                // attempted.
                if ((0xba ^ 0xbf) == 0) {
                    break mapping;
                }
            }
            runCommand: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = ClickActionSwitch.actionCodes[1];
                } catch (NoSuchFieldError e) {
                    break runCommand;
                }
                if (RuneCodec.unmask("\u03d5\u03d6\u03d7", (byte) 68, 68).length()
                        <= ((0x51 ^ 0x39 ^ (0xf7 ^ 0xa0)) & (2 + 4 - -147 + 4 ^ 22 + 21 - -73 + 46
                        ^ -TokenCodec.decode("\u009f", (byte) 68, 65).length()))) {
                    // Leaving here skips SUGGEST_COMMAND, whose slot then stays 0.
                    break mapping;
                }
            }
            suggestCommand: {
                try {
                    ByteLengthTable.$SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = ClickActionSwitch.actionCodes[2];
                } catch (NoSuchFieldError e) {
                    break suggestCommand;
                }
                if (SignCodec.decrypt("\u009f", (byte) 68, 67).length()
                        > TokenCodec.reveal("\u04dc\u04dd", (byte) 68, 71).length()) {
                }
            }
        }
    }
}
