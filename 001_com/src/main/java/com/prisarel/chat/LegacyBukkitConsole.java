package com.prisarel.chat;

import org.bukkit.command.ConsoleCommandSender;

/**
 * The Bukkit console as a sender of the older plug-in form, the server counterpart of
 * {@link LegacyConsoleSender}.
 */
public class LegacyBukkitConsole implements ChatMessageSink {

    final ConsoleCommandSender sender;

    public LegacyBukkitConsole(ConsoleCommandSender sender) {
        this.sender = sender;
    }

    @Override
    public String getName() {
        return sender.getName();
    }

    @Override
    public void sendMessage(String message) {
        sender.sendMessage(message);
    }

    @Override
    public boolean accepts(String permission) {
        return sender.hasPermission(permission);
    }

    @Override
    public void sendChat(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T original() {
        return (T) sender;
    }
}
