/*
 * Builds two lookup tables that turn the ordinal of a BungeeCord chat HoverEvent.Action or
 * ClickEvent.Action into a small case number, so that a switch elsewhere can branch on those
 * actions by ordinal. Each table is sized to the enum's current constant count, and any action not
 * listed keeps 0.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

class ActionSwitchMap2 {

    private static int showTextCode = 1;
    private static int openUrlCode;
    /**
     * Integer.reverse moves bit 30 to bit 1, so this is 2, and the hover codes are SHOW_TEXT 1 and
     * SHOW_ITEM 2.
     */
    private static int showItemCode = Integer.reverse(0x40000000);
    private static int runCommandCode;
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action;
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action;
    private static int suggestCommandCode;

    static {
        openUrlCode = 1;

        runCommandCode = Integer.reverse(0x40000000);

        // Reversing 0xC0000000 sets bits 0 and 1, giving 3, so the click codes are OPEN_URL 1,
        // RUN_COMMAND 2 and SUGGEST_COMMAND 3.
        suggestCommandCode = Integer.reverse(-1073741824);

        $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action = new int[HoverEvent.Action.values().length];
        // Each assignment has its own try, so if the loaded enum lacks that constant,
        // NoSuchFieldError skips only that entry and the others still fill in.
        try {
            $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action[HoverEvent.Action.SHOW_TEXT.ordinal()] = showTextCode;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action[HoverEvent.Action.SHOW_ITEM.ordinal()] = showItemCode;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = openUrlCode;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = runCommandCode;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = suggestCommandCode;
        } catch (NoSuchFieldError e) {
        }
    }

}
