/*
 * Supplies an optional message piece at a position, given context.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.MessagePiece;

import java.util.Optional;

@FunctionalInterface
interface PieceProvider<T> {
  Optional<MessagePiece> getPiece(String message, int index, T context);
}
