package com.prisarel.chat;

class SwitchMapInitializer {
    static int[] switchOffsets;
    private static int[] switchLengths;

    // Fills the shared ChatType switch map; constants missing at runtime are skipped
    static {
        ChatModeSwitchMap.initSwitchIndexes();
        // This replaces the shared array on every load of this class, so it overwrites any map
        // filled before.
        ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType = new int[ChatType.values().length];
        try {
            ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType[ChatType.PRIMARY.ordinal()] = ChatModeSwitchMap.switchIndexes[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // A NoSuchFieldError here leaves that slot at zero while keeping the PRIMARY entry.
            ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType[ChatType.SECONDARY.ordinal()] = ChatModeSwitchMap.switchIndexes[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

    // Sets the shared switch indexes from the lengths of decoded strings
    private static void initSwitchMap() {
        // A fresh two-slot array replaces the shared one, so switchIndexes[0] and [1] always exist
        // afterwards.
        ChatModeSwitchMap.switchIndexes = new int[2];
        ChatModeSwitchMap.switchIndexes[0] = StringDecoder14.unshiftCharsAlt127("\u009f", (byte) 22, 65).length();
        // Only the length of the decoded string is kept, not its content.
        ChatModeSwitchMap.switchIndexes[1] = StringDecoder16.decodeShift1212("\u04dc\u04dd", (byte) 22, 71).length();
    }
}
