package com.prisarel.chat;

class LegacyEnumSwitchMap3 {
    static int[] costTable;


    static int[] indices;
    private static int[] ordinals;

    static {
        LegacyEnumSwitchMap3.initCostTable();
        PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = LegacyEnumSwitchMap3.costTable[0];
        } catch (NoSuchFieldError ignored) {
            // constant missing at runtime
        }
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = LegacyEnumSwitchMap3.costTable[1];
        } catch (NoSuchFieldError ignored) {
            // constant missing at runtime
        }
    }

    private static void initCostTable() {
        LegacyEnumSwitchMap3.costTable = new int[2];
        LegacyEnumSwitchMap3.costTable[0] = ByteCountProbe.probeLength("", (byte)14, 67).length();
        LegacyEnumSwitchMap3.costTable[1] = StringDecoder15.decodeHigh("", (byte)14, 70).length();
    }
}
