package com.prisarel.chat;

/*
 * A two-way conversion between two types.
 */
public interface Codec<T, V> {

    T forward(V value);

    V backward(T value);

}
