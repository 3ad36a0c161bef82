package com.prisarel.chat;

public class LegacyChatBridge implements com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar {
}
