/*
 * Two-way conversion between a value type V and its encoded form T.
 */
package com.prisarel.chat;

public interface ValueCodec<T, V> {

    T encode(V value);

    V decode2(T value);

}
