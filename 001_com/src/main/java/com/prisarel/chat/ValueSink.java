/*
 * Accepts one value whose type each call chooses through a generic method.
 */
package com.prisarel.chat;

public interface ValueSink {
    <T> void accept(T value);
}
