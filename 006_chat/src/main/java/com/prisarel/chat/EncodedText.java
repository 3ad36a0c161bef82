/*
 * Carries chat text together with the id and integrity value held by ChatPacket.
 */
package com.prisarel.chat;

import lombok.Getter;

@Getter
public class EncodedText extends ChatPacket {

    /**
     * Shared instance with null id and text and zero integrity.
     */
    static final EncodedText EMPTY = new EncodedText(null, 0, null);

    private final String text;

    public EncodedText(byte[] id, int chatIntegrity, String text) {
        super(id, chatIntegrity);
        this.text = text;
    }
}
