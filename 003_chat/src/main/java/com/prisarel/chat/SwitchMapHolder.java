package com.prisarel.chat;

/**
 * Maps MessageType ordinals to case numbers: PUBLIC to 1, PRIVATE to 2 and PROXY to 3, and any
 * other constant to 0.
 */
class SwitchMapHolder {

    private static int publicMapping;
    private static int privateMapping;
    // Ordinal lookup table for switches over MessageType.
    static final int[] $SwitchMap$com$prisarel$chat$MessageType;
    private static int proxyMapping;

    static {
        // Reversing Integer.MIN_VALUE, which is bit 31 only, gives 1.
        publicMapping = Integer.reverse(Integer.MIN_VALUE);
        // 228 mod 32 = 4, so 32 >>> 4 is 2, and 32 << 28 overflows to 0, leaving 2.
        privateMapping = (32 >>> 228 | 32 << ~228 + 1) & ~0;
        // The two top bits reversed become the two low bits, giving 3.
        proxyMapping = Integer.reverse(-1073741824);
        // Sized from the enum at runtime, so every ordinal has a slot.
        $SwitchMap$com$prisarel$chat$MessageType = new int[MessageType.values().length];
        try {
            // A NoSuchFieldError, raised if the constant is missing when this runs, skips only
            // that entry and leaves it 0.
            $SwitchMap$com$prisarel$chat$MessageType[MessageType.PUBLIC.ordinal()] = publicMapping;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$MessageType[MessageType.PRIVATE.ordinal()] = privateMapping;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$MessageType[MessageType.PROXY.ordinal()] = proxyMapping;
        } catch (NoSuchFieldError e) {}
    }

}
