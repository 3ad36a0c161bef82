/*
 * Holds an nChatAPI and returns its internal channel manager on each call.
 */
package com.prisarel.chat.api.v2;

import com.prisarel.chat.ChannelManager2;

public class nChatAPI$Unsafe {

    public final nChatAPI api;

    public nChatAPI$Unsafe(nChatAPI api) {
        this.api = api;
    }

    public ChannelManager2 getChannelManagement() {
        return api.internalApi.getChannelManagement();
    }
}
