package com.prisarel.chat;

public interface ChatRecipient3 extends ObjectWrapper {

    void sendMessage(String message);

    boolean matchesCommand(String command);

    default ChatMode getKind() {
        return this instanceof ChatMessage ? ChatMode.PLAYER : ChatMode.CONSOLE;
    }
}
