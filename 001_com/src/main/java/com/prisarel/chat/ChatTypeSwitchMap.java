package com.prisarel.chat;

/**
 * Maps ChatType ordinals to switch case indexes, in the same way as the server version map.
 */
class ChatTypeSwitchMap {

    private static int[] unusedIndexes;
    static int[] switchIndexes;

    static {
        ChatModeSwitchMap.initSwitchIndexes();
        // The array is sized from the runtime enum, so a missing constant leaves its slot at 0 and
        // nothing is thrown.
        ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType = new int[ChatType.values().length];
        // Each chat type gets its case index; types missing from the enum at runtime are skipped.
        mapping: {
            primary: {
                try {
                    ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType[ChatType.PRIMARY.ordinal()] = ChatModeSwitchMap.switchIndexes[0];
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
                    ChatModeSwitchMap.$SwitchMap$com$prisarel$chat$ChatType[ChatType.SECONDARY.ordinal()] = ChatModeSwitchMap.switchIndexes[1];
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
        ChatModeSwitchMap.switchIndexes = new int[2];
        ChatModeSwitchMap.switchIndexes[0] = StringDecoder18.unshiftCharsAlt127("\u009f",
                (byte) 118, 65).length();
        ChatModeSwitchMap.switchIndexes[1] = StringDecoder15.decodeMid("\u03d5\u03d6",
                (byte) 118, 69).length();
    }
}
