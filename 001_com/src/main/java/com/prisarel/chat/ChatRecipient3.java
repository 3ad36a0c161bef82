package com.prisarel.chat;

public interface ChatRecipient3 extends ObjectWrapper {

    void sendMessage(String message);

    boolean matchesCommand(String command);

    default LegacyChatMode getKind() {
        return this instanceof LegacyChatPlayer ? LegacyChatMode.PLAYER : LegacyChatMode.CONSOLE;
    }
}
