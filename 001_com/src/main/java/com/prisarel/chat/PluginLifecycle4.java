package com.prisarel.chat;

public interface PluginLifecycle4 {
    void preloadPlugin();
    PluginSettings getStatus();
    void enablePlugin();
    void initComponents();
    void disablePlugin();
}
