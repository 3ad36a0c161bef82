/*
 * Wraps a Bukkit console sender as a ChatLogger. Messages, permission checks and the name go
 * straight to the sender, while logMessage runs its text as a console command on the server's
 * primary thread. create falls back to EncryptedStringChat.INSTANCE when the sender is null.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ConsoleSenderAdapter implements ChatLogger {

    private final Server server;

    private final ConsoleCommandSender sender;

    public static ChatLogger create(Server server, ConsoleCommandSender consoleSender) {
        return consoleSender != null ? new ConsoleSenderAdapter(server, consoleSender) : EncryptedStringChat.INSTANCE;
    }

    @Override
    public void sendMessage(String message) {
        sender.sendMessage(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return sender.hasPermission(permission);
    }

    @Override
    public String getName() {
        return sender.getName();
    }

    @Override
    public void logMessage(String message) {
        // The slash is dropped only when something follows it: "/help" becomes "help", but "/"
        // alone is dispatched unchanged.
        if (message.length() >= 2 && message.charAt(0) == '/') {
            message = message.substring(1);
        }

        // commands are dispatched on the primary thread
        if (server.isPrimaryThread()) {
            server.dispatchCommand(sender, message);
        } else {
            // The lambda needs an effectively final copy because message may have been reassigned
            // above.
            String fMessage = message;
            ServerTasks.runSync(() -> server.dispatchCommand(sender, fMessage));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSender() {
        // Unchecked cast: a T that does not match the console sender's type fails with
        // ClassCastException where the caller uses the result.
        return (T) sender;
    }
}
