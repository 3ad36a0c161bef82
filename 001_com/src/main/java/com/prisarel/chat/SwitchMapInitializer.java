/*
 * When the class is first loaded, fills the shared LegacyChatMode lookup table with case indexes
 * for PLAYER and CONSOLE that LegacyChatModeSwitchMap computes beforehand.
 */
package com.prisarel.chat;

class SwitchMapInitializer {
    static int[] switchOffsets;
    private static int[] switchLengths;

    // Fills the shared LegacyChatMode switch map; constants missing at runtime are skipped
    static {
        // The indexes must exist before the slots below copy switchIndexes[0] and
        // switchIndexes[1].
        LegacyChatModeSwitchMap.initSwitchIndexes();
        // One slot per constant, so every ordinal can be written; slots not assigned stay 0.
        LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        try {
            LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = LegacyChatModeSwitchMap.switchIndexes[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = LegacyChatModeSwitchMap.switchIndexes[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

    // Sets the shared switch indexes from the lengths of decoded strings
    private static void initSwitchMap() {
        LegacyChatModeSwitchMap.switchIndexes = new int[2];
        // The index is taken from the decoded string's length, so it cannot be negative.
        LegacyChatModeSwitchMap.switchIndexes[0] = StringDecoder14.unshiftCharsAlt127("\u009f", (byte) 22, 65).length();
        LegacyChatModeSwitchMap.switchIndexes[1] = StringDecoder16.decodeShift1212("\u04dc\u04dd", (byte) 22, 71).length();
    }
}
