/*
 * Builds a table, filled once when the class loads, that turns each ChatType ordinal into a case
 * number.
 */
package com.prisarel.chat;

// Maps ChatType constants to switch case indices
class ChatTypeSwitchMap {

    private static int secondCase = 8 >>> 98 | 8 << -98;
    private static int firstCase = 16 >>> 68 | 16 << -68;
    static final int[] $SwitchMap$com$prisarel$chat$ChatType;

    static {
        // The array has one slot per ChatType constant, and any ordinal other than PUBLIC or
        // PRIVATE stays 0. If a constant is missing at run time, its NoSuchFieldError is caught
        // and the slot stays 0 instead of the class failing to load.
        $SwitchMap$com$prisarel$chat$ChatType = new int[ChatType.values().length];
        try {
            $SwitchMap$com$prisarel$chat$ChatType[ChatType.PUBLIC.ordinal()] = firstCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatType[ChatType.PRIVATE.ordinal()] = secondCase;
        } catch (NoSuchFieldError e) {}
    }
}
