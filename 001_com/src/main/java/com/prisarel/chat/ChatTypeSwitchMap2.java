package com.prisarel.chat;

class ChatTypeSwitchMap2 {
    private static int[] switchKeysA;
    static int[] switchKeysB;

    // Fills the shared ChatType switch map; constants missing at runtime are skipped
    static {
        // The indexes must be ready before they are copied into the map, so this call has to come
        // first.
        ChatModeSwitchMap.initSwitchIndexes();
        // The map is sized from the ChatType constants present at runtime, so ordinals always fit.
        ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType = new int[ChatType.values().length];
        try {
            // Each constant is set in its own try so that one missing constant does not stop the
            // other.
            ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType[ChatType.PRIMARY.ordinal()] = ChatModeSwitchMap.switchIndexes[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType[ChatType.SECONDARY.ordinal()] = ChatModeSwitchMap.switchIndexes[1];
        } catch (NoSuchFieldError ignored) {
        }
    }
}
