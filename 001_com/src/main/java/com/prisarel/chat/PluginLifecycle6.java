package com.prisarel.chat;

/**
 * Lifecycle hooks plus refresh and access to the LegacyDataStorage. The order of calls is left to the
 * caller.
 */
public interface PluginLifecycle6 {

    void loadPlugin();

    void enablePlugin();

    void preloadPlugin();

    void disablePlugin();

    void refresh();

    LegacyDataStorage getPlugin();
}
