/*
 * Static helpers that forward player lookup, the shared server and its plugin manager to
 * SharedServerAccess.server.
 */
package com.prisarel.chat;

public class BukkitBridge {

    private static Software software;

    /**
     * Nothing is cached here; each call asks the shared server again.
     */
    public static LegacyChatPlayer getUser(Object instance) {
        return SharedServerAccess.server.getUser(instance);
    }

    public static ServerApi getSharedServer() {
        return SharedServerAccess.server;
    }

    public static ChatMessageSink getPluginManager(Object instance) {
        return SharedServerAccess.server.getPluginManager();
    }
}
