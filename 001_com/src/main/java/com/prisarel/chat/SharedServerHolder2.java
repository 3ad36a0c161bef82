/*
 * Offers the same shared-server getter, setter and resolveInfo as ServerAccess2, without
 * resolveSession. Both classes use SharedServices, so a setServices call on either one is seen by
 * both.
 */
package com.prisarel.chat;

public class SharedServerHolder2 {

    private static ServerApi server;
    private static Software handler;

    /**
     * @return the shared server instance.
     */
    public static ServerApi getSharedServer() {
        return SharedServices.server;
    }

    public static void setServices(Software handler, ServerApi server) {
        SharedServices.handler = handler;
        SharedServices.server = server;
    }

    public static ChatMessageSink resolveInfo(Object obj) {
        return SharedServices.server.getPluginManager();
    }

}
