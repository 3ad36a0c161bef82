/*
 * Builds a table indexed by ChatChannel ordinal that gives LOCAL and GLOBAL the case numbers in
 * firstOrdinal and secondOrdinal; a NoSuchFieldError for either constant is ignored, leaving that
 * slot zero.
 */
package com.prisarel.chat;

class EnumOrdinalMap {

    private static int firstOrdinal = (32768 >>> 143 | 32768 << ~143 + 1) & ~0;
    static final int[] $SwitchMap$com$prisarel$chat$ChatChannel;
    private static int secondOrdinal = Integer.reverse(1073741824);
    
    static {
        // Both ordinal fields are declared above this block, so their initializers have already
        // run; moving them below would store zeros.
        $SwitchMap$com$prisarel$chat$ChatChannel = new int[ChatChannel.values().length];
        try {
            $SwitchMap$com$prisarel$chat$ChatChannel[ChatChannel.LOCAL.ordinal()] = firstOrdinal;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatChannel[ChatChannel.GLOBAL.ordinal()] = secondOrdinal;
        } catch (NoSuchFieldError e) {}
    }
}
