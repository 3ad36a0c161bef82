/*
 * Contract for the proxy-side plugin's lifecycle: preload, load, enable, disable and reload, plus
 * access to settings, permission checks and the scheduler.
 */
package com.prisarel.chat;

public interface BungeePlugin {

    void preloadPlugin();

    void loadPlugin();

    void disablePlugin();

    ServerApi getSettings();

    boolean isPermitted(String permission);

    LegacyDataStorage getScheduler();

    void reload();

    void enablePlugin();
}
