/*
 * Static access to a ServerApi and Software pair stored in SharedServices. resolveInfo returns the
 * server's plugin manager as a chat sink, and resolveSession passes its argument to getMessage.
 */
package com.prisarel.chat;

public class ServerAccess2 {

    private static ServerApi server;
    private static Software handler;

    public static ChatMessageSink resolveInfo(Object obj) {
        // This dereferences SharedServices.server, so it must be non-null when this runs.
        return SharedServices.server.getPluginManager();
    }

    public static LegacyChatPlayer resolveSession(Object obj) {
        return SharedServices.server.getMessage(obj);
    }

    /**
     * @return the shared server instance.
     */
    public static ServerApi getSharedServer() {
        return SharedServices.server;
    }

    /**
     * Writes both values into SharedServices, so SharedServerHolder2 sees them too.
     */
    public static void setServices(Software handler, ServerApi server) {
        SharedServices.handler = handler;
        SharedServices.server = server;
    }

}
