package com.prisarel.chat;

/**
 * Lifecycle contract covering preload, load, disable and cleanup steps.
 */
public interface PluginWrapper3 {

    void loadPlugin();

    void preloadPlugin();

    void disablePlugin();

    ServerApi getServer();

    LegacyDataStorage getDescriptor();

    void cleanup();

}
