package com.prisarel.chat;

public interface ChatReceiver extends ChatElement {
    String getName();

    default ChatMode getReceiverType() {
        return this instanceof ChatPlayer ? ChatMode.PLAYER : ChatMode.CONSOLE;
    }

    boolean checkPermission(String permission);

    void sendMessage(String message);
}
