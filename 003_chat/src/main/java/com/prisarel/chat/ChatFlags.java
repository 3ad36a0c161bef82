/*
 * Keeps a table that turns each ChatOption constant's ordinal into a fixed case number from 1 to
 * 7, so code can branch on stable integers instead of on ordinals that shift when constants are
 * reordered. The table is built once, when the class loads.
 */
package com.prisarel.chat;

class ChatFlags {

    private static int caseSix = 6;
    private static int caseTwo = 2;
    private static int caseOne = 1;
    private static int caseFive = 5;
    private static int caseThree = 3;
    /**
     * Indexed by ChatOption ordinal. FIRST maps to 1 and SEVENTH maps to 7. Any slot left unset
     * reads as 0, which matches no case.
     */
    static final int[] $SwitchMap$com$prisarel$chat$ChatOption;
    private static int caseSeven = 7;
    private static int caseFour = 4;

    // Maps each option's ordinal to its switch case; constants missing at runtime are skipped
    static {
        // Sized to the constants present at load time, so each ordinal returned by ordinal() below
        // is a valid index.
        $SwitchMap$com$prisarel$chat$ChatOption = new int[ChatOption.values().length];
        try {
            // Each assignment is in its own try block, so one missing constant does not stop the
            // later ones from being filled.
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.FIRST.ordinal()] = caseOne;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.SECOND.ordinal()] = caseTwo;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.THIRD.ordinal()] = caseThree;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.FOURTH.ordinal()] = caseFour;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.FIFTH.ordinal()] = caseFive;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.SIXTH.ordinal()] = caseSix;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.SEVENTH.ordinal()] = caseSeven;
        } catch (NoSuchFieldError e) {
        }
    }

}
