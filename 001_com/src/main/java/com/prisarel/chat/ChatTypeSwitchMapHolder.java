/*
 * On first initialization, builds the shared table that maps each LegacyChatMode ordinal to a case
 * index, using indexes that LegacyChatModeSwitchMap computes first.
 */
package com.prisarel.chat;

class ChatTypeSwitchMapHolder {
    private static int[] switchKeysC;
    static int[] switchKeysD;

    // Fills the shared LegacyChatMode switch map; constants missing at runtime are skipped
    static {
        // Must run before the assignments below, because they read switchIndexes[0] and
        // switchIndexes[1].
        LegacyChatModeSwitchMap.initSwitchIndexes();
        // Sized by the constant count, so every ordinal is a valid slot; any slot left unset keeps
        // the value 0.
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
        // A string length is never negative, so both indexes are zero or above.
        LegacyChatModeSwitchMap.switchIndexes[0] = StringShiftDecoder2.decodeOffset127("\u009f", (byte) 50, 65).length();
        LegacyChatModeSwitchMap.switchIndexes[1] = AltLowShiftDecoder.decodeLow949("\u03d5\u03d6", (byte) 50, 69).length();
    }
}
