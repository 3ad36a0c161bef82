/*
 * Declares plugin lifecycle calls and accessors for settings, the loader and loaded-plugin checks.
 */
package com.prisarel.chat;

public interface PluginHost3 {
    void loadPlugin();

    void enablePlugin();

    void disablePlugin();

    void preloadPlugin();

    void reload();

    ServerApi getSettings();

    LegacyDataStorage getLoader();

    boolean isPluginLoaded(String plugin);

}
