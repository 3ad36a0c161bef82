package com.prisarel.chat;

/**
 * Holds the shared server settings and load mode for static access across the plugin.
 */
public class ServerAccess4 {

    private static ServerApi server;
    private static Software context;

    public static ServerApi getSharedServer() {
        return server;
    }

    public static LegacyChatPlayer getProfile(Object player) {
        // Throws NullPointerException if setup has not stored a server yet.
        return getSharedServer().getPlayer(player);
    }

    public static ChatMessageSink getAccount(Object emitter) {
        return getSharedServer().getPluginManager();
    }

    /**
     * Call this before any getter. A later call replaces both fields.
     */
    public static void setup(Software context, ServerApi server) {
        ServerAccess4.context = context;
        ServerAccess4.server = server;
    }

}
