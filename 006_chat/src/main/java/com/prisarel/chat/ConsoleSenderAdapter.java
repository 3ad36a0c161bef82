/*
 * Wraps a Bukkit console sender as a TextSetter: name, permission and message calls go straight to
 * the sender, while setText runs the text as a console command on the server's primary thread,
 * either at once or scheduled through ServerBridge.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ConsoleSenderAdapter implements TextSetter {

    private final Server server;
    private final ConsoleCommandSender sender;
private static int zeroIndex;
private static int minLength;
private static int prefixChar;
private static int prefixLength;
static
{
    minLength = (16777216 >>> 215 | 16777216 << ((-215))) & (~0);
    zeroIndex = Integer.reverse(0);
    prefixChar = (6016 >>> 167 | 6016 << ((~167) + 1)) & (~0);
    prefixLength = 33554432 >>> 153 | 33554432 << ((-153));
}

    /**
     * A null sender yields the shared NullSender instance, and the constructor is private, so no
     * adapter is built around a null sender.
     */
    public static TextSetter of(Server server, ConsoleCommandSender sender) {
        return sender != null ? new ConsoleSenderAdapter(server, sender) : NullSender.INSTANCE;
    }

    @Override
    public <T> T provide() {
        // Unchecked cast: the caller's T must fit a ConsoleCommandSender, or a ClassCastException
        // appears where the result is used.
        return (T) sender;
    }

    @Override
    public String getName() {
        return sender.getName();
    }

    @Override
    public boolean hasPermission(String permission) {
        return sender.hasPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        sender.sendMessage(message);
    }

    @Override
    public void setText(String message) {
        // Drops the first prefixLength characters when the text is at least minLength long and its
        // character at zeroIndex equals prefixChar.
        if (message.length() >= (minLength & (~0)) && message.charAt(zeroIndex) == (prefixChar & (~0))) {
            message = message.substring(prefixLength);
        }

        // Commands are dispatched directly only on the primary thread; elsewhere the copy in
        // commandLine is needed because message was reassigned above and a lambda can capture only
        // effectively final locals.
        if (server.isPrimaryThread()) {
            server.dispatchCommand(sender, message);
        } else {
            String commandLine = message;
            ServerBridge.runSyncRunnable(() -> server.dispatchCommand(sender, commandLine));
        }
    }
}
