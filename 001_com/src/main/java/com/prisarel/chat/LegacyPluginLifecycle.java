package com.prisarel.chat;

public interface LegacyPluginLifecycle {

    void enablePlugin();

    boolean hasPlugin(String name);

    ServerApi getServer();

    void disablePlugin();

    void preloadPlugin();

    void reload();

    void loadPlugin();
}
