/*
 * Models a chat target that receives text, reports a name and checks permissions, and classifies
 * itself as player or console by runtime type.
 */
package com.prisarel.chat;

public interface ChatRecipient2 extends ObjectWrapper {

    /**
     * Returns PLAYER for LegacyChatPlayer implementers and CONSOLE for anything else.
     */
    default LegacyChatMode getKind() {
        // Reports MESSAGE only when the implementer is also a LegacyChatPlayer.
        return this instanceof LegacyChatPlayer ? LegacyChatMode.PLAYER : LegacyChatMode.CONSOLE;
    }

    void sendMessage(String message);

    /**
     * Sends line first, then each extra line in order; the implementer must also be a
     * MessageReceiver or the cast throws ClassCastException.
     */
    default void sendLines(String line, String... additionalLines) {
        ((MessageReceiver) this).sendMessage(line);
        String[] lines = additionalLines;
        int count = lines.length;

        for(int i = 0; i < count; ++i) {
            String additionalLine = lines[i];
            ((MessageReceiver) this).sendMessage(additionalLine);
        }

    }

    String getName();

    boolean hasPermission(String permission);
}
