/*
 * Server-facing contract: list connected players, look one up by name or by an untyped id, expose
 * the logger and plugin manager, reload, and register commands.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;

import lombok.NonNull;

public interface ServerApi extends ObjectWrapper {

    Collection<LegacyChatPlayer> getConnectedPlayers();

    ChatMessageSink getPluginManager();

    Logger getLogger();

    LegacyChatPlayer getPlayer(@NonNull String name);

    void reload();

    LegacyChatPlayer getUser(@NonNull Object uuid);

    ChatPlayerWrapper register(@NonNull LegacyChatCommand2<?> command);
}
