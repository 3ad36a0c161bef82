package com.prisarel.chat;

public class ChatBridge implements com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar {
}
