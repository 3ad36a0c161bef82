/*
 * Declares a two-way conversion between types T and V, with forward and reverse methods.
 */
package com.prisarel.chat;

public interface BidirectionalMapper<T, V> {

    V forward(T t);

    T reverse(V v);
}
