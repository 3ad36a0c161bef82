/*
 * Adapts a Bukkit console sender to the PendingConnection interface, passing messages, permission
 * checks and name lookups straight to the wrapped sender. Commands may have a leading marker
 * removed, then run directly on the primary thread or go to ServerUtils.runTaskAsync from any
 * other thread.
 */
package com.prisarel.chat;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public class BukkitConsoleSender implements PendingConnection {

    private static int prefixIndex;
    private final ConsoleCommandSender sender;
    private final Server server;

    private static int prefixChar;

    @Override
    public void sendMessage(String message) {
        sender.sendMessage(message);
    }

    /**
     * Private, so instances come only from wrap, which returns NullConsoleSender.instance instead
     * when the sender is null.
     */
    private BukkitConsoleSender(Server server, ConsoleCommandSender sender) {
        this.server = server;
        this.sender = sender;
    }

    @Override
    public boolean hasPermission(String permission) {
        return sender.hasPermission(permission);
    }

    @Override
    public <T> T getSender() {
        return (T) sender;
    }

    private static int minLength;
    private static int skipLength;

    static {
        prefixIndex = (0 >>> 209 | 0 << -+209) & ~0;
        prefixChar = (1577058304 >>> 25 | 1577058304 << ~25 + 1) & ~0;
        minLength = (2097152 >>> 180 | 2097152 << ~180 + 1) & ~0;
        skipLength = Integer.reverse(Integer.MIN_VALUE);
    }

    public static PendingConnection wrap(Server server, ConsoleCommandSender sender) {
        return sender != null ? new BukkitConsoleSender(server, sender) : NullConsoleSender.instance;
    }

    @Override
    public String getName() {
        return sender.getName();
    }

    @Override
    public void dispatchCommand(String command) {
        // The length check runs first so charAt cannot read past the end of a short command; the
        // leading characters are cut only when the character at prefixIndex equals prefixChar.
        if (command.length() >= minLength && command.charAt(prefixIndex) == prefixChar) {
            command = command.substring(skipLength);
        }

        if (server.isPrimaryThread()) {
            server.dispatchCommand(sender, command);
        } else {
            // Copied into a final local because the lambda cannot capture command, which may be
            // reassigned above.
            final String finalCommand = command;
            ServerUtils.runTaskAsync(() -> server.dispatchCommand(sender, finalCommand));
        }
    }
}
