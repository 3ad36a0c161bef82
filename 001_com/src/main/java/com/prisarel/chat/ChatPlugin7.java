/*
 * Plugin-facing contract offering command wrapping, a message sink, player lookup by name, and a
 * logger.
 */
package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatPlugin7 extends ObjectWrapper {

    ChatPlayerWrapper wrap(@NonNull LegacyChatCommand2<?> command);

    ChatMessageSink getSink();

    LegacyChatPlayer getPlayer(@NonNull String name);

    Logger getLogger();

}
