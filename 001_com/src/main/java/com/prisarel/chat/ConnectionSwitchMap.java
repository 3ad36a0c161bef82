/*
 * Fills the LegacyChatMode switch table on PriceSwitchMap, giving the PLAYER and CONSOLE slots
 * values from costTable. initOrdinals runs first so that costTable exists. ChatModeSwitchMap2
 * assigns the same field, so the array from whichever class initializes later replaces the other
 * one.
 */
package com.prisarel.chat;

class ConnectionSwitchMap {
    static int[] costTable;


    private static int[] ordinals;
    static int[] switchIndices;

    static {
        ConnectionSwitchMap.initOrdinals();
        PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = ConnectionSwitchMap.costTable[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = ConnectionSwitchMap.costTable[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

    private static void initOrdinals() {
        ConnectionSwitchMap.costTable = new int[2];
        ConnectionSwitchMap.costTable[0] = PaddingHelperC.decodeMid("", (byte) 22, 69).length();
        ConnectionSwitchMap.costTable[1] = PaddingHelperF.decodeShift1212("", (byte) 22, 70).length();
    }

}
