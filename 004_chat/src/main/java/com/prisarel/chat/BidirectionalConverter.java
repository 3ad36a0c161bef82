package com.prisarel.chat;

/**
 * A converter from type T -> type V and type V -> type T.
 *
 * @param <T> the origin type
 * @param <V> the destiny type
 */
public interface BidirectionalConverter<T, V> {

    /**
     * Converts an instance of type T to V.
     *
     * @param value instance of type T
     * @return the converted resulted of type V
     */
    V convertForward(T value);

    /**
     * Converts an instance of type V to T.
     *
     * @param value instance of type V
     * @return the converted resulted of type T
     */
    T convertBackward(V value);

}
