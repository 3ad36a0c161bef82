package com.prisarel.chat;

/**
 * Switch table of the older plug-in form: for each constant's ordinal, the case number a switch
 * over that enum jumps to. The initializers of the switch fill it.
 */
final class ClickActionCodes {

    static int[] $SwitchMap$net$md_5$bungee$api$chat$ClickEvent$Action;

    private ClickActionCodes() {
    }
}
