/*
 * Static accessors for SharedServerAccess.server; getServerApi ignores its argument and returns
 * that server's plugin manager.
 */
package com.prisarel.chat;

public class ServerAccess3 {

    private static Software handler;

    public static ServerApi getSharedServer() {
        return SharedServerAccess.server;
    }

    public static ChatMessageSink getServerApi(Object plugin) {
        return SharedServerAccess.server.getPluginManager();
    }
}
