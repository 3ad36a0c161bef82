/*
 * Pairs CipherPayload's bytes and index with a text string.
 */
package com.prisarel.chat;

import lombok.Getter;

public class EncodedMessage extends CipherPayload {

    /**
     * Shared instance with null payload, null text and index zero.
     */
    static final EncodedMessage EMPTY = new EncodedMessage(null, 0, null);

    @Getter
    private final String text;

    public EncodedMessage(byte[] payload, int index, String text) {
        super(payload, index);
        this.text = text;
    }
}
