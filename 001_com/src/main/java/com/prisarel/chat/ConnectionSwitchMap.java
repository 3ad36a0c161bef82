package com.prisarel.chat;

class ConnectionSwitchMap {

    private static int[] ordinals;
    static int[] switchIndices;

    static {
        PriceSwitchMap.initCosts();
        PriceSwitchMap.$SwitchMap$com$prisarel$chat$ChatMode = new int[ChatMode.values().length];
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PRIMARY.ordinal()] = PriceSwitchMap.costTable[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PriceSwitchMap.$SwitchMap$com$prisarel$chat$ChatMode[ChatMode.SECONDARY.ordinal()] = PriceSwitchMap.costTable[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

    private static void initOrdinals() {
        PriceSwitchMap.costTable = new int[2];
        PriceSwitchMap.costTable[0] = PaddingHelperC.decodeMid("", (byte) 22, 69).length();
        PriceSwitchMap.costTable[1] = PaddingHelperF.decodeShift1212("", (byte) 22, 70).length();
    }

}
