/*
 * Static holder for a server and handler pair; setup must run before the getters, or they see
 * null.
 */
package com.prisarel.chat;

public class PluginServerHolder {

    private static ServerApi server;
    private static Software handler;

    public static void setup(Software handler, ServerApi server) {
        PluginServerHolder.handler = handler;
        PluginServerHolder.server = server;
    }

    public static ChatMessageSink getSession(Object param) {
        // param is ignored, and every call returns the shared server's plugin manager.
        return PluginServerHolder.server.getPluginManager();
    }

    public static ServerApi getSharedServer() {
        return PluginServerHolder.server;
    }
}
