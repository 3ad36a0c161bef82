package com.prisarel.chat;

class ChatModeSwitchMap3 {
    static int[] costTable;


    private static int[] costs;
    static int[] spareInts;

    // Fills the ordinal lookup table used by switches over LegacyChatMode.
    static {
        ChatModeSwitchMap3.initConstants();
        // The array is sized from values() at runtime, so every loaded ordinal has a slot, even if
        // LegacyChatMode has gained constants.
        PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        mapping: {
            vip: {
                try {
                    // A NoSuchFieldError means this constant is absent from the LegacyChatMode loaded at
                    // runtime, so its slot stays 0 and the next constant is still mapped.
                    PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = ChatModeSwitchMap3.costTable[0];
                } catch (NoSuchFieldError noSuchFieldError) {
                    break vip;
                }
                "".length();
                if (null != null) {
                    break mapping;
                }
            }
            vipGlobal: {
                try {
                    PriceSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = ChatModeSwitchMap3.costTable[1];
                } catch (NoSuchFieldError noSuchFieldError) {
                    break vipGlobal;
                }
                "".length();
            }
        }
    }

    /**
     * Fills costTable, which the static block reads by index 0 and 1, so initCosts must run before
     * any mapping.
     */
    private static void initConstants() {
        (ChatModeSwitchMap3.costTable = new int[2])[0] = PaddingHelperC.decodeShift949("\u03d5", (byte) 90, 68).length();
        ChatModeSwitchMap3.costTable[1] = LengthProbeD2.decodeShift127Alt("\u009f\u00a0", (byte) 90, 65).length();
    }
}
