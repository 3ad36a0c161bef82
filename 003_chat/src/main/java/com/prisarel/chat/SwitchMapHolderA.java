/*
 * Fills a table indexed by ChoiceKind ordinal: 1 for FIRST_CHOICE, 2 for SECOND_CHOICE. Other
 * constants stay 0, and a constant missing at run time is skipped.
 */
package com.prisarel.chat;

class SwitchMapHolderA {

    private static int firstCase = 1;
    private static int secondCase = 2;
    static final int[] $SwitchMap$com$prisarel$chat$ChoiceKind = new int[ChoiceKind.values().length];

    static {
        try {
            $SwitchMap$com$prisarel$chat$ChoiceKind[ChoiceKind.FIRST_CHOICE.ordinal()] = firstCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChoiceKind[ChoiceKind.SECOND_CHOICE.ordinal()] = secondCase;
        } catch (NoSuchFieldError e) {}
    }
}
