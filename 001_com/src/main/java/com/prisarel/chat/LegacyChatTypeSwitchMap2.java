package com.prisarel.chat;

class LegacyChatTypeSwitchMap2 {
    private static int[] switchKeysA;
    static int[] switchKeysB;

    // Fills the shared LegacyChatMode switch map; constants missing at runtime are skipped
    static {
        // The indexes must be ready before they are copied into the map, so this call has to come
        // first.
        LegacyChatModeSwitchMap.initSwitchIndexes();
        // The map is sized from the LegacyChatMode constants present at runtime, so ordinals always fit.
        LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        try {
            // Each constant is set in its own try so that one missing constant does not stop the
            // other.
            LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = LegacyChatModeSwitchMap.switchIndexes[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            LegacyChatModeSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = LegacyChatModeSwitchMap.switchIndexes[1];
        } catch (NoSuchFieldError ignored) {
        }
    }
}
