package com.prisarel.chat;

public interface ChatConsole {

    void clearChat();
    boolean isAllowed(String input);
    void refresh();
    PlayerRegistry getSettings();
    MessageCodec getSession();
    ChatMessage3 getHistory();
    PluginInfo3[] getPlayers();
    void reload();
    void save();
    Argument getChannel();
    PluginDataStore getMessage();
    Argument getChannelName();
    ChatScheduler getFilter();
    void flush();
}
