package com.prisarel.chat;

public class SharedServerHolder {

    private static Software serverApi;

    public static void setup(Software api, ServerApi sharedServer) {
        SharedServerAccess.software = api;
        SharedServerAccess.server = sharedServer;
    }

    private static ServerApi sharedServer;

    public static ServerApi getSharedServer() {
        return SharedServerAccess.server;
    }

    // the argument is not used
    public static ChatMessageSink wrapObject(Object original) {
        return SharedServerAccess.server.getPluginManager();
    }

}
