package com.prisarel.chat;

public class ChannelManagementProvider3 {

    public ChannelManager2 getChannelManagement() {
        return LegacyChat.getApi().unsafe().getChannelManagement();
    }
}
