package com.prisarel.chat;

/**
 * Joins a start text and the given pieces, in order, into one text (held in no folder; written from its only
 * caller, {@code ChatStringDecoder2.resolve}, which builds its request text with it and reads it back with
 * {@link #getText()}).
 */
public final class ArgJoiner {

    private final String start;
    private String text;

    public ArgJoiner(String start) {
        this.start = start;
        this.text = start;
    }

    public ArgJoiner join(Object... pieces) {
        StringBuilder joined = new StringBuilder(start == null ? "" : start);
        for (Object piece : pieces) {
            joined.append(piece);
        }
        text = joined.toString();
        return this;
    }

    public String getText() {
        return text;
    }
}
