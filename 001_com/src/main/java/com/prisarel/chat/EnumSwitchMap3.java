package com.prisarel.chat;

class EnumSwitchMap3 {

    static int[] indices;
    private static int[] ordinals;

    static {
        PriceSwitchMap.initCosts();
        PriceSwitchMap.$SwitchMap$com$prisarel$chat$SwitchOption = new int[SwitchOption.values().length];
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$SwitchOption[SwitchOption.PRIMARY.ordinal()] = PriceSwitchMap.costTable[0];
        } catch (NoSuchFieldError ignored) {
            // constant missing at runtime
        }
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$SwitchOption[SwitchOption.SECONDARY.ordinal()] = PriceSwitchMap.costTable[1];
        } catch (NoSuchFieldError ignored) {
            // constant missing at runtime
        }
    }

    private static void initCostTable() {
        PriceSwitchMap.costTable = new int[2];
        PriceSwitchMap.costTable[0] = ByteCountProbe.probeLength("", (byte)14, 67).length();
        PriceSwitchMap.costTable[1] = StringDecoder15.decodeHigh("", (byte)14, 70).length();
    }
}
