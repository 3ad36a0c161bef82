package com.prisarel.chat;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/**
 * A message consumer that relates to a Bukkit {@link ConsoleCommandSender}.
 */
public class ConsoleSender2 implements MessageConsumer {

    /**
     * The server instance.
     */
    private final Server server;

    /**
     * The sender instance.
     */
    private final ConsoleCommandSender sender;

    @Override
    public boolean hasPermission(String permission) {

        return this.sender.hasPermission(permission);
    }

    @Override
    public void accept(String message) {

        // strip a leading slash, but only when something follows it
        if (message.length() >= 2 && message.charAt(0) == '/') {
            message = message.substring(1);
        }

        // Bukkit expects commands to be dispatched on the main server thread, so calls from other
        // threads are handed to AsyncMessenger.runSync instead of running directly.
        if (this.server.isPrimaryThread()) {
            this.server.dispatchCommand(this.sender, message);
        } else {
            // The message parameter may have been reassigned above, so the lambda needs this
            // effectively final copy.
            final String safeMessage = message;
            AsyncMessenger.runSync(() -> this.server.dispatchCommand(this.sender, safeMessage));
        }
    }

    @Override
    public <T> T unwrap() {

        // The caller chooses T and the cast is unchecked, so a wrong type only fails where the
        // returned value is used.
        return (T) this.sender;
    }

    @Override
    public void sendMessage(String message) {

        this.sender.sendMessage(message);
    }

    @Override
    public String getName() {

        return this.sender.getName();
    }

    /**
     * Creates a new instance of this object.
     *
     * @param server the server
     * @param sender the console sender
     * @return a consumer, {@link ConsoleSender#INSTANCE} if null
     */
    public static MessageConsumer wrap(Server server, ConsoleCommandSender sender) {

        // A null sender never yields a ConsoleSender2; callers get the shared
        // ConsoleSender.INSTANCE instead.
        return sender != null ? new ConsoleSender2(server, sender) : ConsoleSender.INSTANCE;
    }

    /**
     * Creates a new instance of this object.
     *
     * @param server the server
     * @param sender the console sender
     */
    private ConsoleSender2(Server server, ConsoleCommandSender sender) {

        this.server = server;
        this.sender = sender;
    }
}
