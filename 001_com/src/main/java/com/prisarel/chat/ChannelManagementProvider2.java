/*
 * Returns the channel manager, fetched anew from LegacyChat's unsafe API on each call.
 */
package com.prisarel.chat;

public class ChannelManagementProvider2 {

    public ChannelManager2 getChannelManagement() {
        return LegacyChat.getApi().unsafe().getChannelManagement();
    }
}
