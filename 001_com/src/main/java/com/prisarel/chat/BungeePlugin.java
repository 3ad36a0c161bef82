package com.prisarel.chat;

public interface BungeePlugin {

    void preloadPlugin();

    void loadPlugin();

    void disablePlugin();

    ServerApi getSettings();

    boolean isPermitted(String permission);

    DataStorage getScheduler();

    void reload();

    void enablePlugin();
}
