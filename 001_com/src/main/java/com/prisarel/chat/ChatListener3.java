/*
 * Joins ChatEventSupport and BungeeCord's Listener into one type and adds no members of its own.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;

public interface ChatListener3 extends ChatEventSupport, Listener {}
