package com.prisarel.chat;

public class SharedServerAccess {

    static ServerApi server;
    static Software handler;

    public static ChatMessageSink getUser(Object channel) {
        return server.getPluginManager();
    }

    public static LegacyChatPlayer getSender(Object channel) {
        return server.getUser(channel);
    }

    public static void setup(Software handler, ServerApi server) {
        SharedServerAccess.handler = handler;
        SharedServerAccess.server = server;
    }

    public static ServerApi getSharedServer() {
        return server;
    }
}
