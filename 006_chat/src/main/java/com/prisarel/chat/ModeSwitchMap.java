/*
 * Maps each ChatMode ordinal to a small constant for switch statements; both constants are
 * computed at class initialization, and slots for other ordinals stay zero.
 */
package com.prisarel.chat;

/**
 * Ordinal lookup table for switch statements over {@link ChatMode}.
 */
class ModeSwitchMap {
    private static int firstConstantId;
    private static int secondConstantId;
    static final int[] $SwitchMap$com$prisarel$chat$ChatMode = new int[ChatMode.values().length];

    static {
        firstConstantId = ~0 & Integer.reverse(Integer.MIN_VALUE);
        secondConstantId = ~0 & (1024 << -9 | 1024 >>> 9);
        // Each assignment sits in its own try, so a ChatMode constant missing at runtime leaves
        // its slot zero instead of failing initialization.
        try {
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PRIMARY.ordinal()] = firstConstantId;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.SECONDARY.ordinal()] = secondConstantId;
        } catch (NoSuchFieldError e) {}
    }
}
