/*
 * Adapts a server console sender to MessageConsumer. Messages, the sender's name and permission
 * checks pass straight through to that sender. accept runs a command line as that sender, first
 * dropping a leading marker if there is one.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ConsoleSender implements MessageConsumer {

    public static MessageConsumer of(Server server, ConsoleCommandSender sender) {
        // A null sender gets the shared CipherBackedSender fallback instead of a wrapper, so no
        // ConsoleSender ever holds a null sender.
        return sender != null ? new ConsoleSender(server, sender) : CipherBackedSender.instance;
    }

    private final Server server;
    private final ConsoleCommandSender sender;

    @Override
    public <T> T supply() {
        // Unchecked cast: the caller picks T, so a wrong type fails only where the result is used.
        return (T) sender;
    }

    @Override
    public void sendMessage(String message) {
        sender.sendMessage(message);
    }

    @Override
    public String getName() {
        return sender.getName();
    }

    @Override
    public boolean hasPermission(String permission) {
        return sender.hasPermission(permission);
    }

    private static int markerChar = 197132288 >>> 150 | 197132288 << -150;

    private static int markerIndex = (0 >>> 243 | 0 << ~243 + 1) & ~0;

    private static int minLength = Integer.reverse(1073741824);

    private static int markerLength = (0x2000 >>> 77 | 0x2000 << ~77 + 1) & ~0;

    @Override
    public void accept(String command) {
        // Strip the leading marker character before dispatching
        if (command.length() >= minLength && command.charAt(markerIndex) == markerChar) {
            command = command.substring(markerLength);
        }
        // Bukkit command dispatch must happen on the main server thread, so callers on other
        // threads hand the dispatch to SyncTasks.runSync instead.
        if (server.isPrimaryThread()) {
            server.dispatchCommand(sender, command);
        } else {
            // A lambda can capture only effectively final locals, and command may have been
            // reassigned above, so it is copied first.
            String copy = command;
            SyncTasks.runSync(() -> server.dispatchCommand(sender, copy));
        }
    }
}
