/*
 * Maps hover and click action enum constants to small case numbers by ordinal, so a switch can
 * read an int array instead of comparing constants. Each assignment catches NoSuchFieldError, so a
 * constant that is missing at runtime leaves its slot at the array default 0.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

// switch tables for hover and click event actions
class EventSwitchMap {

    private static int suggestCommandCase;
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action;
    private static int runCommandCase;
    private static int showItemCase;
    /**
     * reverse(MIN_VALUE) gives 1, and reverse(1073741824) gives 2 for showItemCase and
     * runCommandCase.
     */
    private static int showTextCase = Integer.reverse(Integer.MIN_VALUE);
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action;
    private static int openUrlCase;

    static {
        showItemCase = Integer.reverse(1073741824);
        // Rotating 2^24 right by 24 gives 1, and reverse(-1073741824) sets the low two bits,
        // giving 3 for suggestCommandCase.
        openUrlCase = 16777216 >>> 24 | 16777216 << ~24 + 1;
        runCommandCase = Integer.reverse(1073741824);
        suggestCommandCase = Integer.reverse(-1073741824);
        // Arrays are sized from values(), so every ordinal has a slot and unmapped actions read 0.
        $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action = new int[HoverEvent.Action.values().length];
        try {
            $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action[HoverEvent.Action.SHOW_TEXT.ordinal()] = showTextCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action[HoverEvent.Action.SHOW_ITEM.ordinal()] = showItemCase;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = openUrlCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = runCommandCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = suggestCommandCase;
        } catch (NoSuchFieldError e) {}
    }

}
