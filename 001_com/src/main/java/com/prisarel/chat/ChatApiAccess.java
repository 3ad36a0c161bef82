/*
 * Returns LegacyChat's channel manager through the API's unsafe accessor on every call, with no
 * caching.
 */
package com.prisarel.chat;

public class ChatApiAccess {

    public ChannelManager2 getChannelManagement() {
        return LegacyChat.getApi().unsafe().getChannelManagement();
    }
}
