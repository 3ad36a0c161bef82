/*
 * Plugin lifecycle hooks (preload, load, enable, reload, disable) with access to config and
 * description.
 */
package com.prisarel.chat;

public interface PluginLifecycle2 {

    void preloadPlugin();

    void enablePlugin();

    void loadPlugin();

    LegacyDataStorage getConfig();

    void reload();

    void disablePlugin();

    ServerApi getDescription();
}
