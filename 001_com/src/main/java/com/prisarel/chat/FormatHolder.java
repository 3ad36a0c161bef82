package com.prisarel.chat;

/** The format text handed to {@code ChatStringDecoder2.resolve} (held in no folder; written from that caller). */
public final class FormatHolder {

    public final String format;

    public FormatHolder(String format) {
        this.format = format;
    }
}
