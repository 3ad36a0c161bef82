package com.prisarel.chat.api.v1;

import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.ChannelManager2;

/**
 * Exposes the internal channel manager through the v1 API; calls go through LegacyChat.getApi() every
 * time.
 */
public class OpenChatAPI$Unsafe {
    public ChannelManager2 getChannelManagement() {
        return LegacyChat.getApi().unsafe().getChannelManagement();
    }
}
