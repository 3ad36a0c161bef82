/*
 * Plugin contract exposing a logger, a chat message sink, and name or object lookups to a
 * LegacyChatPlayer.
 */
package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatPlugin2 extends ObjectWrapper {

    Logger getLogger();

    LegacyChatPlayer lookup(@NonNull String name);

    LegacyChatPlayer lookup(@NonNull Object object);

    ChatMessageSink getServer();
}
