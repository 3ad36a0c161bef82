/*
 * Static pass-throughs to SharedServerAccess.server: getService returns its message sink, wrap
 * looks up a player, and getSharedServer returns the server.
 */
package com.prisarel.chat;

public class ServerAccessor {

    private static ServerApi sharedServer;
    private static Software cachedService;
    
    /**
     * The controller argument is not read, so every caller gets the same sink.
     */
    public static ChatMessageSink getService(Object controller) {
        return SharedServerAccess.server.getServer();
    }
    public static LegacyChatPlayer wrap(Object base) {
        return SharedServerAccess.server.lookup(base);
    }
    public static ServerApi getSharedServer() {
        return SharedServerAccess.server;
    }

}
