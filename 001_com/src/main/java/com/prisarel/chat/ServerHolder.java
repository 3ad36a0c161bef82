/*
 * Stores a handler and a server into SharedServerAccess, which is the same shared state that
 * ServerAccess5.setServices writes.
 */
package com.prisarel.chat;

public class ServerHolder {

    private static ServerApi sharedServer;
    private static Software sharedFactory;

    public static void setShared(Software handler, ServerApi server) {
        SharedServerAccess.handler = handler;
        SharedServerAccess.server = server;
    }

}
