/*
 * Declares a package-private, lambda-friendly contract that resolves one placeholder into an
 * optional message piece.
 */
package com.prisarel.chat.translator.hook.placeholder;

import com.prisarel.chat.api.util.MessagePiece;

import java.util.Optional;

@FunctionalInterface
interface PlaceholderPieceResolver<T> {

    Optional<MessagePiece> getPiece(String placeholder, int time, T apiPlayer);
}
