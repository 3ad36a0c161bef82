/*
 * Maps each ChatMode ordinal to a case number, 1 for PRIMARY and 2 for SECONDARY, for use by
 * switch statements over that enum.
 */
package com.prisarel.chat;

// ordinal lookup table for switches over ChatMode
class SwitchMapHolder2 {

    static final int[] $SwitchMap$com$prisarel$chat$ChatMode;
    private static int flagMask, bufferSize;

    static {
        // evaluates to 2
        flagMask = (16777216 >>> 215 | 16777216 << -215) & ~0x00;
        // evaluates to 1
        bufferSize = 1024 >>> 202 | 1024 << -202;
        // The array is sized from the enum at runtime, and ordinals not assigned below stay 0.
        $SwitchMap$com$prisarel$chat$ChatMode = new int[ChatMode.values().length];
        try {
            // Catching NoSuchFieldError means a missing constant leaves its entry at 0 instead of
            // failing class initialisation.
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PRIMARY.ordinal()] = bufferSize;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.SECONDARY.ordinal()] = flagMask;
        } catch (NoSuchFieldError e) {}
    }

}
