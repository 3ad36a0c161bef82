/*
 * Declares loading and enabling a plugin, a check for loaded plugins by name, and access to the
 * plugin description and server.
 */
package com.prisarel.chat;

public interface PluginHost2 {

    void enablePlugin();

    boolean isPluginLoaded(String pluginName);

    void loadPlugin();

    LegacyDataStorage getPluginDescription();

    ServerApi getServer();
}
