/*
 * Turns a format string, an offset and context data into an optional MessagePiece.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.MessagePiece;

import java.util.Optional;

@FunctionalInterface
interface PieceFactory<T> {
    Optional<MessagePiece> getPiece(String format, int offset, T data);
}
