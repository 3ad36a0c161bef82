package com.prisarel.chat;

/** An encoded text that {@code StringTable2.decode(EncodedString, int)} unwraps (held in no folder; written from that caller). */
public final class EncodedString {

    public final String value;

    public EncodedString(String value) {
        this.value = value;
    }
}
