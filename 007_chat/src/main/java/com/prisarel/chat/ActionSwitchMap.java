/*
 * Maps the ordinals of the BungeeCord chat ClickEvent and HoverEvent action enums to small case
 * numbers, so that a switch elsewhere can index an int array by ordinal instead of switching on
 * the enum. The static initializer fills both arrays once, when the class loads. Slots for actions
 * it does not set stay 0.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

class ActionSwitchMap {

    /**
     * Evaluates to 1: 256 >>> 8 is 1, and the left shift by -8 (taken as 24) pushes the bit out of
     * the int, leaving 0.
     */
    private static int showTextCode = (256 >>> 8 | 256 << ~8 + 1) & ~0;
    /**
     * Evaluates to 2: the shift count 105 is taken as 9, so 1024 >>> 9 is 2, while the left shift
     * by 23 overflows to 0.
     */
    private static int showItemCode = 1024 >>> 105 | 1024 << ~105 + 1;
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action;
    private static int suggestCommandCode;
    private static int runCommandCode;
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action;
    /**
     * Evaluates to 1 (1024 >>> 10), and the left half overflows to 0.
     */
    private static int openUrlCode = (1024 >>> 106 | 1024 << ~106 + 1) & ~0;

    static {
        // Reversing the bits of 1 << 30 gives 2 and the next line gives 3, so the click cases are
        // OPEN_URL 1, RUN_COMMAND 2 and SUGGEST_COMMAND 3.
        runCommandCode = Integer.reverse(1073741824);
        suggestCommandCode = Integer.reverse(-1073741824);
        // Sized from values() so that every ordinal has a slot.
        $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action = new int[HoverEvent.Action.values().length];
        try {
            // If the running library lacks this constant, the NoSuchFieldError is swallowed and
            // the slot stays 0.
            $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action[HoverEvent.Action.SHOW_TEXT.ordinal()] = showTextCode;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action[HoverEvent.Action.SHOW_ITEM.ordinal()] = showItemCode;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = openUrlCode;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = runCommandCode;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = suggestCommandCode;
        } catch (NoSuchFieldError ignored) {}
    }
}
