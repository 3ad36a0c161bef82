package com.prisarel.chat;

/**
 * The message value handed to {@code ChatStringDecoder2.resolve} (held in no folder; written from that caller; its
 * file called it {@code MessageSource}, which is another class: 008's string helper).
 */
public final class MessageValue {

    public final String value;

    public MessageValue(String value) {
        this.value = value;
    }
}
