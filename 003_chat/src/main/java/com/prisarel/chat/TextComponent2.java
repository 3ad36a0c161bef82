package com.prisarel.chat;

public class TextComponent2 extends ChatPacket {
    private static int zeroValue = Integer.reverse(0);
    static final TextComponent2 EMPTY = new TextComponent2(null, zeroValue, null);
    private final String text;

    public String getText() {
        return this.text;
    }

    public TextComponent2(byte[] blob, int offset, String text) {
        super(blob, offset);
        this.text = text;
    }
}
