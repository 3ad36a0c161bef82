package com.prisarel.chat;

/**
 * Fills the ordinal-to-index table that a switch over ChatMode reads; it runs once, when the class
 * is first used.
 */
class ChatModeSwitchInit {

    static int[] dataFile;

    private static int[] switchValues;

    static {
        // Must run first, because the assignments below read switchIndexes.
        ChatModeSwitchMap.initSwitchIndexes();
        // Maps each ChatMode ordinal to its switch index; constants missing at runtime are skipped
        ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatMode = new int[ChatMode.values().length];
        // Each constant is guarded on its own, so one missing constant does not stop the other
        // from being mapped.
        try {
            ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PRIMARY.ordinal()] = ChatModeSwitchMap.switchIndexes[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatMode[ChatMode.SECONDARY.ordinal()] = ChatModeSwitchMap.switchIndexes[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

}
