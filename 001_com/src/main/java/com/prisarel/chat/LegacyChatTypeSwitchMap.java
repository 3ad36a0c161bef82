package com.prisarel.chat;

/**
 * Maps LegacyChatMode ordinals to switch case indexes, in the same way as the server version map.
 */
class LegacyChatTypeSwitchMap {

    private static int[] unusedIndexes;
    static int[] switchIndexes;

    static {
        LegacyChatModeSwitchMap.initSwitchIndexes();
        // The array is sized from the runtime enum, so a missing constant leaves its slot at 0 and
        // nothing is thrown.
        LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        // Each chat type gets its case index; types missing from the enum at runtime are skipped.
        mapping: {
            primary: {
                try {
                    LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = LegacyChatModeSwitchMap.switchIndexes[0];
                } catch (NoSuchFieldError e) {
                    break primary;
                }
                "".length();
                if ((0x61 ^ 0x64) == 0) {
                    break mapping;
                }
            }
            secondary: {
                try {
                    LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = LegacyChatModeSwitchMap.switchIndexes[1];
                } catch (NoSuchFieldError e) {
                    break secondary;
                }
                "".length();
            }
        }
    }

    /**
     * Index 0 feeds PRIMARY and index 1 feeds SECONDARY; keep this order in step with the static
     * block.
     */
    private static void initSwitchIndexes() {
        LegacyChatModeSwitchMap.switchIndexes = new int[2];
        LegacyChatModeSwitchMap.switchIndexes[0] = StringDecoder18.unshiftCharsAlt127("\u009f",
                (byte) 118, 65).length();
        LegacyChatModeSwitchMap.switchIndexes[1] = StringDecoder15.decodeMid("\u03d5\u03d6",
                (byte) 118, 69).length();
    }
}
