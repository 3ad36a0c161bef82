/*
 * Fills a table indexed by ChannelType ordinal, mapping PRIMARY to 1 and SECONDARY to 2. A
 * constant missing at runtime raises NoSuchFieldError, which is caught and leaves its slot 0.
 */
package com.prisarel.chat;

class ChannelSwitchMap {
    /**
     * Evaluates to 2: shift counts are masked to five bits, so 2^24 >>> 23 is 2, and 2^24 << 9
     * overflows to 0.
     */
    private static int onFlag = (16777216 >>> 119 | 16777216 << -119) & ~0;
    private static int signBit = Integer.reverse(Integer.MIN_VALUE);
    static final int[] $SwitchMap$com$prisarel$chat$ChannelType;

    static {
        $SwitchMap$com$prisarel$chat$ChannelType = new int[ChannelType.values().length];
        try {
            $SwitchMap$com$prisarel$chat$ChannelType[ChannelType.PRIMARY.ordinal()] = signBit;
        } catch (NoSuchFieldError e) {
            // constant not present at runtime
        }
        try {
            $SwitchMap$com$prisarel$chat$ChannelType[ChannelType.SECONDARY.ordinal()] = onFlag;
        } catch (NoSuchFieldError e) {
            // constant not present at runtime
        }
    }
}
