package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.nChatBukkitPluginEventRegistrar;

/**
 * Empty class that takes its methods from the registrar interface it implements.
 */
public class ChatImpl implements nChatBukkitPluginEventRegistrar {
}
