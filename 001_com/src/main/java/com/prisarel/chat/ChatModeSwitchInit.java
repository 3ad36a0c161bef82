package com.prisarel.chat;

/**
 * Fills the ordinal-to-index table that a switch over LegacyChatMode reads; it runs once, when the class
 * is first used.
 */
class ChatModeSwitchInit {

    static int[] dataFile;

    private static int[] switchValues;

    static {
        // Must run first, because the assignments below read switchIndexes.
        LegacyChatModeSwitchMap.initSwitchIndexes();
        // Maps each LegacyChatMode ordinal to its switch index; constants missing at runtime are skipped
        LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        // Each constant is guarded on its own, so one missing constant does not stop the other
        // from being mapped.
        try {
            LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = LegacyChatModeSwitchMap.switchIndexes[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = LegacyChatModeSwitchMap.switchIndexes[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

}
