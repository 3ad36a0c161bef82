/*
 * Adapts a BungeeCord command sender to MessageConsumer: messages are converted from
 * legacy-formatted text, permission and name checks go straight to the sender, and commands are
 * dispatched through the proxy's plugin manager after a leading prefix is stripped.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

@RequiredArgsConstructor(staticName = "of")
public class ProxyCommandSender implements MessageConsumer {

    /**
     * These evaluate to 1, 47, 0 and 2, so a command is trimmed by one character only when it has
     * at least two characters and starts with char 47; a lone prefix is dispatched unchanged.
     */
    private static int prefixLength = Integer.reverse(Integer.MIN_VALUE);
    private static int prefixChar = Integer.reverse(-201326592);
    private static int prefixIndex = (0 >>> 77 | 0 << -77) & (~0);
    private static int minCommandLength = Integer.reverse(1 << 30);

    private final ProxyServer proxy;

    private final CommandSender sender;

    @Override
    public void sendMessage(String message) {
        sender.sendMessage(TextComponent.fromLegacyText(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return sender.hasPermission(permission);
    }

    @Override
    public void accept(String command) {
        if (command.length() >= minCommandLength
                && command.charAt(prefixIndex) == prefixChar) { // remove prefix ("/")
            command = command.substring(prefixLength);
        }

        proxy.getPluginManager().dispatchCommand(sender, command);
    }

    @Override
    public String getName() {
        return sender.getName();
    }

    @Override
    public <T> T supply() {
        // The cast is unchecked, so the caller's T must fit the wrapped CommandSender or a
        // ClassCastException surfaces where the result is assigned.
        return (T) sender;
    }
}
