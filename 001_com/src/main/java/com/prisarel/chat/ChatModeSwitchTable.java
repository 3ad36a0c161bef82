package com.prisarel.chat;

// Ordinal lookup table for switches over LegacyChatMode
class ChatModeSwitchTable {
    private static int[] codes;
    static int[] modeTable;

    static {
        ChatModeSwitchTable.initCodes();
        ChatModeSwitch.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        done: {
            first: {
                // NoSuchFieldError is caught so that a LegacyChatMode without this constant leaves its
                // slot at zero and does not stop class loading.
                try {
                    ChatModeSwitch.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = ChatModeSwitchTable.codes[0];
                } catch (NoSuchFieldError e) {
                    break first;
                }
                "".length();
                if ((0x11 ^ 0x5b ^ (0x66 ^ 0x28)) != (105 + 93 - 165 + 120 ^ 8 + 48 - 18 + 119)) {
                    break done;
                }
            }
            second: {
                try {
                    ChatModeSwitch.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = ChatModeSwitchTable.codes[1];
                } catch (NoSuchFieldError e) {
                    break second;
                }
                "".length();
            }
        }
    }

    /**
     * Must run before the table is filled, because the codes are read from it.
     */
    private static void initCodes() {
        ChatModeSwitchTable.codes = new int[2];
        ChatModeSwitchTable.codes[0] = CharShiftDecoder.decode("\u04dc", (byte) 61, 70)
                .length();
        ChatModeSwitchTable.codes[1] = AsciiStringDecoder.decode("\u009f\u00a0",
                (byte) 61, 67).length();
    }
}
