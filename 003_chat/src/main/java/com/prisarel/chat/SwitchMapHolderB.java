/*
 * Fills a table indexed by ActionKind ordinal: 1 for HANDLED_FIRST, 2 for HANDLED_SECOND. Others
 * stay 0, and missing constants are skipped.
 */
package com.prisarel.chat;

class SwitchMapHolderB {

    private static int secondCase;
    static final int[] $SwitchMap$com$prisarel$chat$ActionKind;
    private static int firstCase = 1;

    static {
        // firstCase's initializer precedes this block in the source, so it already holds 1 here.
        secondCase = 2;
        $SwitchMap$com$prisarel$chat$ActionKind = new int[ActionKind.values().length];
        try {
            $SwitchMap$com$prisarel$chat$ActionKind[ActionKind.HANDLED_FIRST.ordinal()] = firstCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ActionKind[ActionKind.HANDLED_SECOND.ordinal()] = secondCase;
        } catch (NoSuchFieldError e) {}
    }
}
