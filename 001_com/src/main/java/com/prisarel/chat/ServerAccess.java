package com.prisarel.chat;

public class ServerAccess {

    private static Software software;

    private static ServerApi api;

    public static LegacyChatPlayer lookup(Object foreigner) {
        return SharedServerAccess.server.find(foreigner);
    }

    public static ChatMessageSink current(Object instance) {
        return SharedServerAccess.server.getPluginManager();
    }
}
