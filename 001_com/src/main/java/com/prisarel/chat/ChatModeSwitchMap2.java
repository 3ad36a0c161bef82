/*
 * Fills the LegacyChatMode switch table held on PriceSwitchMap, giving the PLAYER and CONSOLE
 * slots values from costTable. initOrdinals must run first because the slots read costTable.
 * ConnectionSwitchMap assigns the same field, so the array in place is the one from whichever
 * class initializes last.
 */
package com.prisarel.chat;

class ChatModeSwitchMap2 {
    static int[] costTable;


    private static int[] ordinals;
    static int[] switchIndices;

    static {
        ChatModeSwitchMap2.initOrdinals();
        PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = ChatModeSwitchMap2.costTable[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = ChatModeSwitchMap2.costTable[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

    private static void initOrdinals() {
        ChatModeSwitchMap2.costTable = new int[2];
        ChatModeSwitchMap2.costTable[0] = ByteTextHelper.decodeHigh("", (byte) 8, 70).length();
        ChatModeSwitchMap2.costTable[1] = TextScrambler.decodeLow("", (byte) 8, 65).length();
    }

}
