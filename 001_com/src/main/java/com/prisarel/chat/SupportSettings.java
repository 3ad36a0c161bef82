package com.prisarel.chat;

/**
 * The state the maker's service holds for this plug-in: its mode (0 until a licence is verified,
 * 1 once it is) and its build state.
 */
public class SupportSettings {

    int modeId;
    LegacyChatConfig chatConfig = LegacyChatConfig.DEFAULT;

    public int getModeId() {
        return modeId;
    }

    public LegacyChatConfig getChatConfig() {
        return chatConfig;
    }
}
