package com.prisarel.chat;

/**
 * Switch table of the older plug-in form: for each constant's ordinal, the case number a switch
 * over that enum jumps to. The initializers of the switch fill it.
 */
final class CountTypeSwitch {

    static int[] $SwitchMap$com$prisarel$chat$CountType;

    private CountTypeSwitch() {
    }
}
