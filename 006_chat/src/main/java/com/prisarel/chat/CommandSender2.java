package com.prisarel.chat;

public interface CommandSender2 extends ValueProvider {

    default ChatMode getSenderType() {
        return this instanceof ChatUser ? ChatMode.PLAYER : ChatMode.CONSOLE;
    }

    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();

    default void sendFormatted(String format, Object... args) {
        sendMessage(String.format(format, args));
    }

}
