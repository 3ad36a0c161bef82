package com.prisarel.chat;

class LegacyModeSwitchMap {
    private static int[] codes;
    static int[] indices;

    private static void initCodes() {
        LegacyModeSwitchMap.codes = new int[2];
        LegacyModeSwitchMap.codes[0] = ByteStringDecoder.decodeChunk("\u04dc", (byte) 122, 70).length();
        LegacyModeSwitchMap.codes[1] = StringDecoder5.decodeShift127("\u009f\u00a0", (byte) 122, 67).length();
    }

    static {
        LegacyModeSwitchMap.initCodes();
        // The array is sized by the current enum. Constants without an entry stay 0, which a
        // switch treats as the default branch.
        LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        l1: {
            l2: {
                // NoSuchFieldError is caught so that a LegacyChatMode built without PRIMARY only skips
                // this slot and class init does not fail.
                try {
                    LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = LegacyModeSwitchMap.codes[0];
                } catch (NoSuchFieldError e) {
                    break l2;
                }
                "".length();
                if ((0x11 ^ 0x5b ^ (0x66 ^ 0x28)) != (105 + 93 - 165 + 120 ^ 8 + 48 - 18 + 119)) {
                    break l1;
                }
            }
            // Same guard for SECONDARY. Each constant is mapped independently of the others.
            l3: {
                try {
                    LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = LegacyModeSwitchMap.codes[1];
                } catch (NoSuchFieldError e) {
                    break l3;
                }
                "".length();
            }
        }
    }
}
