/*
 * Looks for a message piece at a given index of a message, using a color value, and returns an
 * empty Optional when none is found.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.MessagePiece;

import java.util.Optional;

@FunctionalInterface
interface MessagePieceProvider<T> {

    Optional<MessagePiece> getPiece(String message, int index, T color);
}
