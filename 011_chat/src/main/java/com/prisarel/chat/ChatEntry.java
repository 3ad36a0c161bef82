/*
 * Holds a chat text and priority fixed by the Lombok constructor, plus a mutable state that starts
 * at defaultState.
 */
package com.prisarel.chat;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ChatEntry {

    final String text;
    final int priority;
    int state = defaultState;

    private static int defaultState = Integer.reverse(-1);

    public int getState() {
        return state;
    }
}
