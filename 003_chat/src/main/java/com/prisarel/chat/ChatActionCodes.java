/*
 * Builds two ordinal-indexed tables that turn BungeeCord hover and click action constants into
 * small case numbers. Each slot is set in its own try, so an action missing from the library at
 * runtime throws NoSuchFieldError, which is skipped and leaves that slot at 0, the same value
 * every unlisted action reads.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

// Maps chat hover and click actions to the case numbers used when switching over them.
class ChatActionCodes {

    /**
     * Reversing the bits of Integer.MIN_VALUE moves bit 31 to bit 0, giving 1.
     */
    private static int showTextCode = Integer.reverse(Integer.MIN_VALUE);
    private static int openUrlCode = Integer.reverse(Integer.MIN_VALUE);
    private static int runCommandCode = Integer.reverse(1 << 30);
    /**
     * Int shifts use only the low five bits of the distance: 89 becomes 25, so 1<<26>>>25 is 2,
     * while -89 becomes 7, which pushes bit 26 past bit 31 to give 0, so the OR is 2.
     */
    private static int showItemCode = 1 << 26 >>> 89 | 1 << 26 << -89;
    /**
     * Here + binds tighter than <<, so the left shift uses -200; 768>>>8 is 3 and 768<<24
     * overflows to 0, making the code 3.
     */
    private static int suggestCommandCode = (768 >>> 200 | 768 << ~200 + 1) & ~0;

    static final int[] $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action;
    static final int[] $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action;

    static {
        $SwitchMap$net$md_5$bungee$api$chat$HoverEvent$Action = new int[HoverEvent.Action.values().length];
        try {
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
