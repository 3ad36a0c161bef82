package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * The second of {@link LegacyChatEventListener}'s built-in handlers (run after the censor {@code NameHandler} and
 * before the channel tags {@code ChannelHandler} on every public and private message). Written from its caller:
 * what this handler does is held in no folder and nothing in the callers shows it (the handler names there are
 * given file by file: {@code NameHandler} is the censor), so it changes nothing in the message; its name is the
 * one the caller's timing log prints.
 */
public class GroupHandler implements LegacyMessageListener {

    @Override
    public void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat nchat) {
    }

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat nchat) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
