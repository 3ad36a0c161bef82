package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

public interface LegacyChatMessageListener extends TagReplacerBase {

    /**
     * Called for public chat with the plugin API instance.
     */
    void onPublicMessage(LegacyPublicMessageEvent e, LegacyChat api);

    void onPrivateMessage(LegacyPrivateMessageEvent e, LegacyChat api);
}
