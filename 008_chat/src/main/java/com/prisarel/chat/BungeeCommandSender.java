package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class BungeeCommandSender implements ChatLogger {

    private final ProxyServer proxy;
    private final CommandSender sender;

    public static BungeeCommandSender create(ProxyServer proxy, CommandSender sender) {
        return new BungeeCommandSender(proxy, sender);
    }

    @Override
    public String getName() {
        return sender.getName();
    }

    @Override
    public void sendMessage(String message) {
        sender.sendMessage(TextComponent.fromLegacyText(message));
    }

    /**
     * The unchecked cast is never checked here; a caller that asks for the wrong type gets a
     * ClassCastException at its own assignment.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSender() {
        return (T) sender;
    }

    private static final int prefixLength = 1;
    private static final int prefixChar = '/';
    private static final int minLength = prefixLength + 1;

    @Override
    public void logMessage(String message) {
        // strip a leading slash before dispatching the command
        if (message.length() >= minLength && message.charAt(0) == prefixChar) {
            message = message.substring(prefixLength);
        }
        // The message is run as a command on the proxy as this sender, not shown as chat.
        proxy.getPluginManager().dispatchCommand(sender, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return sender.hasPermission(permission);
    }
}
