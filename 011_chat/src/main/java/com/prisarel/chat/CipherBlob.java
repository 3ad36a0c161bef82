/*
 * Pairs a content string with the bytes and index handed to its ChatResponse superclass; EMPTY
 * carries nulls and index 0.
 */
package com.prisarel.chat;

import lombok.Getter;

@Getter
public class CipherBlob extends ChatResponse {

    public CipherBlob(byte[] encoded, int index, String content) {
        super(encoded, index);
        this.content = content;
    }

    static final CipherBlob EMPTY;
    static {
        int emptyIndex = Integer.reverse(0);
        EMPTY = new CipherBlob(null, emptyIndex, null);
    }

    private final String content;


}
