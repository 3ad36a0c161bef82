package com.prisarel.chat;

class LegacySwitchMapHolder {

    static int[] switchMap;

    private static int[] codes;

    static {
        ChatStateSwitchMap.initMapValues();
        ChatStateSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        try {
            ChatStateSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = ChatStateSwitchMap.mapValues[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ChatStateSwitchMap.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = ChatStateSwitchMap.mapValues[1];
        } catch (NoSuchFieldError ignored) {
        }
    }
}
