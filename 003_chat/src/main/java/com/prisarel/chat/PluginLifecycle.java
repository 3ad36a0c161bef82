package com.prisarel.chat;

/**
 * Declares two hooks with no arguments and no results, for starting and stopping an implementer.
 */
public interface PluginLifecycle {
    void start();
    void stop();
}
