package com.prisarel.chat;

public class ChannelManagementProvider3 {

    public ChannelManager2 getChannelManagement() {
        return nChat.getApi().unsafe().getChannelManagement();
    }
}
