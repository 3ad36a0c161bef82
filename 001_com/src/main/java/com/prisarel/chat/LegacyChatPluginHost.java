package com.prisarel.chat;

/**
 * Declares lifecycle hooks. The interface itself fixes no order for calling them.
 */
public interface LegacyChatPluginHost {

    void disablePlugin();

    ServerApi getSettings();

    void preloadPlugin();

    LegacyDataStorage getMessages();

    void enablePlugin();

    void reloadConfig();

    void loadPlugin();

    boolean hasPlugin(String name);
}
