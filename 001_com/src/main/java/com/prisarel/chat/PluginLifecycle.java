package com.prisarel.chat;

public interface PluginLifecycle {

    void enablePlugin();

    boolean hasPlugin(String name);

    PluginSettings getServer();

    void disablePlugin();

    void preloadPlugin();

    void reload();

    void loadPlugin();
}
