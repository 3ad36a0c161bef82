/*
 * Wraps a BungeeCord command sender so chat code can message it, check its permissions and make it
 * run commands through the proxy.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class BungeeCommandSender implements MessageConsumer {

    private final ProxyServer proxy;
    private final CommandSender sender;

    @Override
    public <T> T unwrap() {
        return (T) this.sender;
    }

    private BungeeCommandSender(ProxyServer proxy, CommandSender sender) {
        this.proxy = proxy;
        this.sender = sender;
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.sender.hasPermission(permission);
    }

    @Override
    public String getName() {
        return this.sender.getName();
    }

    @Override
    public void accept(String message) {
        // Strips one leading slash only when something follows it: "/spawn" is dispatched as
        // "spawn", while a lone "/" is passed on unchanged.
        if (message.length() >= 2 && message.charAt(0) == '/') {
            message = message.substring(1);
        }
        this.proxy.getPluginManager().dispatchCommand(this.sender, message);
    }

    public static BungeeCommandSender of(ProxyServer proxy, CommandSender sender) {
        return new BungeeCommandSender(proxy, sender);
    }

    @Override
    public void sendMessage(String message) {
        // Legacy colour codes in the text are converted into components before sending.
        this.sender.sendMessage(TextComponent.fromLegacyText(message));
    }
}
