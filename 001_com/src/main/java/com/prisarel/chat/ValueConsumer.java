/*
 * Callback that accepts a single value of any type per call.
 */
package com.prisarel.chat;

public interface ValueConsumer {
    <T> void accept(T value);
}
