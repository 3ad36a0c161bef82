/*
 * Maps one token, its index and a source of type T to an optional message piece.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.MessagePiece;

import java.util.Optional;

@FunctionalInterface
interface PieceProvider<T> {
    Optional<MessagePiece> getPiece(String token, int tokenIndex, T source);
}
