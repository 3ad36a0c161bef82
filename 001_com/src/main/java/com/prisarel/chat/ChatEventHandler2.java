/*
 * An event registrar class declaring no members of its own.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

public class ChatEventHandler2 implements PluginEventRegistrar {
}
