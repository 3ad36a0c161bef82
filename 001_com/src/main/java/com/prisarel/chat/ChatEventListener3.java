/*
 * Joins ChatEventSupport with the Bukkit Listener type and adds no members.
 */
package com.prisarel.chat;

import org.bukkit.event.Listener;

public interface ChatEventListener3 extends ChatEventSupport, Listener {
}
