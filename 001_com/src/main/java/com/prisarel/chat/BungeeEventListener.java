package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;

/**
 * Interface that represents the Bungeecord events listener
 */
public interface BungeeEventListener extends Listener, ChatEventSupport {

}
