/*
 * Functional contract that may return the message piece found at a position in the current message
 * string, given a context value of type T.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.MessagePiece;

import java.util.Optional;

@FunctionalInterface
public interface PieceResolver<T> {
	Optional<MessagePiece> getPiece(String currentMessage, int position, T self);
}
