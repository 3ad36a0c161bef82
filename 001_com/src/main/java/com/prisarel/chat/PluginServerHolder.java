package com.prisarel.chat;

public class PluginServerHolder {

    private static PluginSettings server;
    private static LoadMode handler;

    public static void setup(LoadMode handler, PluginSettings server) {
        PluginServerHolder.handler = handler;
        PluginServerHolder.server = server;
    }

    public static ChatMessageSink getSession(Object param) {
        return PluginServerHolder.server.getPluginManager();
    }

    public static PluginSettings getSharedServer() {
        return PluginServerHolder.server;
    }
}
