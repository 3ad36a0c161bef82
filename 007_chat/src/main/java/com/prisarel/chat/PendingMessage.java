/*
 * Immutable pair of a message target and its text, both set once at construction.
 */
package com.prisarel.chat;

public final class PendingMessage {

    private final MessageTarget target;
    private final String text;

    public PendingMessage(MessageTarget target, String text) {
        this.target = target;
        this.text = text;
    }

    public MessageTarget getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }
}
