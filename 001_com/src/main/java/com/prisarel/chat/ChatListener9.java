package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

/**
 * Registers plugin events through the ncore Bukkit registrar contract.
 */
public class ChatListener9 implements PluginEventRegistrar {

}
