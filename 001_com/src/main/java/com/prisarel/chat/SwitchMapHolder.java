package com.prisarel.chat;

class SwitchMapHolder {

    static int[] switchMap;

    private static int[] codes;

    static {
        ChatStateSwitchMap.initMapValues();
        ChatStateSwitchMap.$SwitchMap$com$prisarel$chat$ChatState = new int[ChatState.values().length];
        try {
            ChatStateSwitchMap.$SwitchMap$com$prisarel$chat$ChatState[ChatState.FIRST.ordinal()] = ChatStateSwitchMap.mapValues[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ChatStateSwitchMap.$SwitchMap$com$prisarel$chat$ChatState[ChatState.SECOND.ordinal()] = ChatStateSwitchMap.mapValues[1];
        } catch (NoSuchFieldError ignored) {
        }
    }
}
