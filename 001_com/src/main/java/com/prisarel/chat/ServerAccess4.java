package com.prisarel.chat;

/**
 * Holds the shared server settings and load mode for static access across the plugin.
 */
public class ServerAccess4 {

    private static PluginSettings server;
    private static LoadMode context;

    public static PluginSettings getSharedServer() {
        return server;
    }

    public static ChatPlayer getProfile(Object player) {
        // Throws NullPointerException if setup has not stored a server yet.
        return getSharedServer().getPlayer(player);
    }

    public static ChatMessageSink getAccount(Object emitter) {
        return getSharedServer().getPluginManager();
    }

    /**
     * Call this before any getter. A later call replaces both fields.
     */
    public static void setup(LoadMode context, PluginSettings server) {
        ServerAccess4.context = context;
        ServerAccess4.server = server;
    }

}
