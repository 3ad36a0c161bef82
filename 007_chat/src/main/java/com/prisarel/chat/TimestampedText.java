/*
 * Holds a long timestamp and a text string, both final and stored by the constructor without
 * checks, so text may be null.
 */
package com.prisarel.chat;

public class TimestampedText {

    private final long timestamp;
    private final String text;

    public long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public TimestampedText(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
