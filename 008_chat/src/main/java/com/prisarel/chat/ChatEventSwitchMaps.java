/*
 * Builds two lookup tables, indexed by enum ordinal, that turn BungeeCord HoverEvent and
 * ClickEvent actions into small case numbers, and every ordinal not listed keeps 0. The static
 * initializer fills both arrays once, when the class loads. Each store is guarded, so an action
 * constant that the running chat library lacks leaves its entry at 0 instead of failing class
 * loading.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

class ChatEventSwitchMaps {
    private static int openUrlSlot;
    private static int showItemSlot;
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action;
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action;
    private static int runCommandSlot;
    private static int showTextSlot = 1;
    private static int suggestCommandSlot;

    static {
        showItemSlot = 2;
        openUrlSlot = 1;
        runCommandSlot = 2;
        suggestCommandSlot = 3;
        // Sized from values(), so every ordinal of the running library has a slot; for example
        // SHOW_TEXT gets 1 and SHOW_ITEM gets 2.
        $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action = new int[HoverEvent.Action.values().length];
        try {
            $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action[HoverEvent.Action.SHOW_TEXT.ordinal()] = showTextSlot;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action[HoverEvent.Action.SHOW_ITEM.ordinal()] = showItemSlot;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = openUrlSlot;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = runCommandSlot;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = suggestCommandSlot;
        } catch (NoSuchFieldError ignored) {}
    }
}
