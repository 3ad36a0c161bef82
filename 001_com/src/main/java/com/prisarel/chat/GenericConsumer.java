/*
 * Declares a callback whose single method accepts a value of any type the caller chooses.
 */
package com.prisarel.chat;

public interface GenericConsumer {
    <T> void accept(T value);
}
