/*
 * Declares the lifecycle hooks: preload, enable, component setup, disable, status.
 */
package com.prisarel.chat;

public interface PluginLifecycle4 {
    void preloadPlugin();
    ServerApi getStatus();
    void enablePlugin();
    void initComponents();
    void disablePlugin();
}
