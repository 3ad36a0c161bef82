/*
 * Declares plugin lifecycle hooks for preload, load, enable and disable, plus channel lookup,
 * channel clearing and storage access.
 */
package com.prisarel.chat;

public interface ChatPlugin6 {
    void clearChannels();

    LegacyDataStorage getProvider();

    void preloadPlugin();

    void loadPlugin();

    ServerApi getChannel();

    boolean hasChannel(String channel);

    void enablePlugin();

    void disablePlugin();
}
