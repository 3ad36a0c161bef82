package com.prisarel.chat.api;

/**
 * Holds the running plug-in's API; the bootstrap hands its provider in on start.
 */
public final class nChatAPIHolder {

    private static nChatAPI api;

    private nChatAPIHolder() {
    }

    public static void init(nChatAPI provider) {
        api = provider;
    }

    static nChatAPI get() {
        return api;
    }
}
