/*
 * Generic single-method callback that accepts a value of any type.
 */
package com.prisarel.chat;

public interface ObjectConsumer {

    <T> void accept(T t);
}
