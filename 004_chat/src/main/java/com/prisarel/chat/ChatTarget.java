/*
 * A chat recipient that can be named, messaged and permission-checked, with defaults for
 * classifying it and sending formatted text.
 */
package com.prisarel.chat;

public interface ChatTarget extends TaskHolder {

    String getName();

    default ChatType getType() {
        // Implementations that are ChatUser report PLAYER and all others report OTHER, unless they
        // override this.
        return this instanceof ChatUser ? ChatType.PLAYER : ChatType.OTHER;
    }

    void sendMessage(String msg);

    boolean hasPermission(String permission);

    default void sendFormattedMessage(String msg, Object... args) {
        // Formats with String.format before sending, so a bad pattern or mismatched args throws
        // here.
        sendMessage(String.format(msg, args));
    }
}
