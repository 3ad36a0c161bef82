/*
 * Two-way conversion contract: forward maps T to V and backward maps V back to T.
 */
package com.prisarel.chat;

public interface BiConverter<T, V> {
	V forward(T object);

	T backward(V object);
}
