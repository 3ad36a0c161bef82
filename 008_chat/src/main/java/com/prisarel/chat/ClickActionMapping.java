/*
 * Builds a table that maps each adventure ClickEvent.Action ordinal to an int code. Codes are set
 * for the open-URL, run-command and suggest-command actions, and every other slot is left at zero.
 */
package com.prisarel.chat;

import net.kyori.adventure.text.event.ClickEvent;

class ClickActionMapping {

    private static int runCommandCode;
    private static int suggestCommandCode;
    private static int openUrlCode = Integer.reverse(Integer.MIN_VALUE);
    static final int[] $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action;

    static {
        // Java masks int shift distances to their low five bits, so each `a >>> n | a << -n` pair
        // rotates the literal right by n modulo 32.
        runCommandCode = 2048 >>> 74 | 2048 << -74;
        suggestCommandCode = 25165824 >>> 119 | 25165824 << ~119 + 1;
        // The array is sized from the loaded library's own action count, so every ordinal of that
        // version fits.
        $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        // constants missing from the loaded library version are skipped
        try {
            $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = openUrlCode;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = runCommandCode;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = suggestCommandCode;
        } catch (NoSuchFieldError e) {}
    }
}
