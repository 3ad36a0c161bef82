package com.prisarel.chat;

public interface ChatRecipient2 extends ObjectWrapper {

    default LegacyChatMode getKind() {
        // Reports MESSAGE only when the implementer is also a LegacyChatPlayer.
        return this instanceof LegacyChatPlayer ? LegacyChatMode.PLAYER : LegacyChatMode.CONSOLE;
    }

    void sendMessage(String message);

    /**
     * The first line goes first, then the rest in order; no extra lines sends one.
     */
    default void sendLines(String line, String... additionalLines) {
        sendMessage(line);
        String[] lines = additionalLines;
        int count = lines.length;

        for(int i = 0; i < count; ++i) {
            String additionalLine = lines[i];
            sendMessage(additionalLine);
        }

    }

    String getName();

    boolean hasPermission(String permission);
}
