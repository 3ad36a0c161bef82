/*
 * Static accessors that read and write the handler and server stored in SharedServerAccess.
 * setServices must run before either getter, because each getter dereferences the stored server.
 */
package com.prisarel.chat;

public class ServerAccess5 {

    private static ServerApi server;

    public static ChatMessageSink getPlayerData(Object player) { return SharedServerAccess.server.getMessageSink(); }

    public static void setServices(Software handler, ServerApi server) {
        SharedServerAccess.handler = handler;
        SharedServerAccess.server = server;
    }

    public static ServerApi getSharedServer() { return SharedServerAccess.server; }

    public static LegacyChatPlayer getChannelData(Object channel) { return SharedServerAccess.server.getChatMessage(channel); }

}
