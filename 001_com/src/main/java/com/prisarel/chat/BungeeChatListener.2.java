package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;

/**
 * A BungeeCord listener that also supports chat events.
 */
public interface BungeeChatListener extends Listener, ChatEventSupport {
}
