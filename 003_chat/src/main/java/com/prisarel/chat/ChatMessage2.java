package com.prisarel.chat;

/**
 * An immutable chat message together with its owner.
 */
public final class ChatMessage2 {

    public String getText() {
        return text;
    }

    /**
     * The text of this message.
     */
    private final String text;

    /**
     * The owner of this message.
     */
    private final MessageOwner owner;

    /**
     * Creates a new instance of this object.
     *
     * @param owner the owner
     * @param text  the text
     */
    public ChatMessage2(MessageOwner owner, String text) {

        // Both fields are final, so the owner and text set here never change for the life of the
        // message.
        this.owner = owner;
        this.text = text;
    }

    public MessageOwner getOwner() {
        return owner;
    }
}
