package com.prisarel.chat;

/**
 * Declares lifecycle hooks. The interface itself fixes no order for calling them.
 */
public interface ChatPluginHost {

    void disablePlugin();

    PluginSettings getSettings();

    void preloadPlugin();

    DataStorage getMessages();

    void enablePlugin();

    void reloadConfig();

    void loadPlugin();

    boolean hasPlugin(String name);
}
