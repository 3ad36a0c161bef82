package com.prisarel.chat;

/**
 * Lifecycle hooks run by the hosting platform, with reload and getConfig available between enable
 * and disable.
 */
public interface PluginLifecycle2 {

    void preloadPlugin();

    void enablePlugin();

    void loadPlugin();

    DataStorage getConfig();

    void reload();

    void disablePlugin();

    PluginSettings getDescription();
}
