/*
 * The same static pass-throughs as ServerAccessor, all reading SharedServerAccess.server, so both
 * classes reach whatever server that field holds.
 */
package com.prisarel.chat;

public class SharedServerAccess2 {

    private static ServerApi sharedServer;
    private static Software cachedService;
    
    /**
     * Forwards to lookup(Object), so base can be any object the server maps to a player.
     */
    public static LegacyChatPlayer wrap(Object base) {
        return SharedServerAccess.server.lookup(base);
    }

    /**
     * The controller argument is not read; the sink comes only from the shared server.
     */
    public static ChatMessageSink getService(Object controller) {
        return SharedServerAccess.server.getServer();
    }
    
    public static ServerApi getSharedServer() {
        return SharedServerAccess.server;
    }

}
