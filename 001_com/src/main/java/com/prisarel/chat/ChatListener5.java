/*
 * Implements PluginEventRegistrar with an empty body and no members.
 */
package com.prisarel.chat;

public class ChatListener5
implements com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar {
}
