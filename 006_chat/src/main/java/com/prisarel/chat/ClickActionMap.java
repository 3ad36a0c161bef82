package com.prisarel.chat;

import net.kyori.adventure.text.event.ClickEvent;

class ClickActionMap {

    static final int[] $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action;

    static {
        $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action = new int[ClickEvent.Action.values().length];
        // a constant missing from the loaded library is skipped
        try {
            $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
