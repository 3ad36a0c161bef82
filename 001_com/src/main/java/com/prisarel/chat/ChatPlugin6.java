package com.prisarel.chat;

public interface ChatPlugin6 {
    void clearChannels();

    DataStorage getProvider();

    void preloadPlugin();

    void loadPlugin();

    ServerApi getChannel();

    boolean hasChannel(String channel);

    void enablePlugin();

    void disablePlugin();
}
