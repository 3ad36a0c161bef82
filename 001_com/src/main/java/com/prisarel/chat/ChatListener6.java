/*
 * Combines Bukkit's Listener marker with ChatEventSupport into one type for chat listeners.
 */
package com.prisarel.chat;

import org.bukkit.event.Listener;

public interface ChatListener6 extends Listener, ChatEventSupport {
}
