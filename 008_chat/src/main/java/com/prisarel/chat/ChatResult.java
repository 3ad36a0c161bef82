/*
 * Adds a label to a bytes-and-status response; the shared empty instance has null bytes, status
 * zero and no label.
 */
package com.prisarel.chat;

import lombok.Getter;

@Getter
public class ChatResult extends ChatResponse {

    static final ChatResult empty = new ChatResult(null, 0, null);
    private final String label;

    public ChatResult(byte[] bytes, int statusCode, String label) {
        super(bytes, statusCode);
        this.label = label;
    }

}
