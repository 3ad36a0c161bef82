/*
 * Declares plugin phases (preload, load, enable, reload) along with access to settings and
 * storage; nothing here enforces the order of the phases.
 */
package com.prisarel.chat;

public interface PluginLifecycle3 {

    void preloadPlugin();

    boolean checkName(String name);

    void loadPlugin();

    LegacyDataStorage getSettings();

    void reload();
    void enablePlugin();

    ServerApi getStorage();
}
