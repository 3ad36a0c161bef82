/*
 * Declares a two-way conversion between a wrapped type T and a raw value type V.
 */
package com.prisarel.chat;

public interface BidirectionalConverter<T, V> {

    T wrap(V value);

    V unwrap(T value);
}
