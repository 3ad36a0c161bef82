/*
 * Exposes the wrapped object; the caller chooses T, and the cast is unchecked.
 */
package com.prisarel.chat;

public interface Unwrappable {
	<T> T unwrap();
}
