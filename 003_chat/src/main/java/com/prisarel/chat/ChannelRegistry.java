/*
 * Holds one process-wide PlayerManager in a static field; getHandler returns null until setHandler
 * is called, and a later setHandler replaces it for all callers.
 */
package com.prisarel.chat;

public class ChannelRegistry {

    private static PlayerManager handler;

    public static void setHandler(PlayerManager handler) {
        ChannelRegistry.handler = handler;
    }

    public static PlayerManager getHandler() {
        return handler;
    }

}
