/*
 * Keeps one MessagePieceMap per buffer, each built from its own format string, plus the chat
 * message both as first given and as last set. Protected accessors take a buffer index and reject
 * indexes outside the array with IllegalArgumentException. They look up pieces by lower-cased key,
 * and the pieces array itself is the lock for reads and writes. Tag setters edit a piece only when
 * its key already exists, and setMessage pushes the new text into every buffer's message piece.
 */
package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

public abstract class MultiFragmentableMessageEvent<T> extends MessageEvent<T> {

    /**
     * Holds one map per buffer, indexed 0 to length-1, and also serves as the monitor for all
     * synchronized access.
     */
    protected final MessagePieceMap[] pieces;
    private final String originalMessage;
    private String message;

    /**
     * buffer must equal the number of formats, for example 2 with two formats; a mismatch or a
     * negative value throws before any map is built.
     */
    public MultiFragmentableMessageEvent(@Nonnull String message, int buffer, String... formats) {
        if (buffer < 0) {
            throw new IllegalArgumentException("Negative buffer size! " + buffer);
        }
        if (buffer != formats.length) {
            throw new IllegalArgumentException("Buffer and formats sizes does not match! " + buffer + " != " + formats.length);
        }

        this.pieces = MessagePieceMap.create(formats);
        // originalMessage never changes after this point, while message follows setMessage.
        this.message = this.originalMessage = message;
    }

    @Nonnull
    protected MessagePieceMap getPieces(int buffer) {
        if (buffer < 0 || buffer >= this.pieces.length) {
            throw new IllegalArgumentException("Index out of bounds! " + buffer);
        }
        synchronized (this.pieces) {
            return this.pieces[buffer];
        }
    }

    @Nonnull
    public String getOriginalMessage() {
        return originalMessage;
    }

    @Nonnull
    public String getMessage() {
        return message;
    }

    @Nonnull
    protected String getFormat(int buffer) {
        if (buffer < 0 || buffer >= this.pieces.length) {
            throw new IllegalArgumentException("Index out of bounds! " + buffer);
        }
        synchronized (this.pieces) {
            return this.pieces[buffer].getFormat();
        }
    }

    public void setMessage(@Nonnull String message) {
        if (message == null) {
            throw new IllegalArgumentException("Message cannot be null!");
        }

        // Surrounding whitespace is removed first, so setting "  hi " when the current message is
        // "hi" returns early without touching any piece.
        String clean = message.trim();
        if (this.message.equals(clean)) {
            return;
        }

        this.message = clean;
        synchronized (this.pieces) {
            for (int i = 0; i < this.pieces.length; i++) {
                // Only buffers that contain a "message" piece are updated; getPiece takes the same
                // lock again, which Java allows because monitors are reentrant.
                this.getPiece(i,"message").ifPresent(messagePiece -> messagePiece.editText(clean));
            }
        }
    }

    @Nonnull
    protected List<String> getTags(int buffer) {
        if (buffer < 0 || buffer >= this.pieces.length) {
            throw new IllegalArgumentException("Index out of bounds! " + buffer);
        }
        synchronized (this.pieces) {
            // Returns a copy of the keys, so callers can change the list without affecting the
            // map.
            return new ArrayList<>(this.pieces[buffer].keySet());
        }
    }

    protected Optional<MessagePiece> getPiece(int buffer, String key) {
        if (buffer < 0 || buffer >= this.pieces.length) {
            throw new IllegalArgumentException("Index out of bounds! " + buffer);
        }
        if (key == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        synchronized (this.pieces) {
            // The key is lower-cased, so "Player" and "player" resolve to the same entry; an
            // absent key gives an empty Optional.
            return Optional.ofNullable(this.pieces[buffer].get(key.toLowerCase()));
        }
    }

    protected Optional<Component> getTag(int buffer, String key) {
        if (buffer < 0 || buffer >= this.pieces.length) {
            throw new IllegalArgumentException("Index out of bounds! " + buffer);
        }
        if (key == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        return this.getPiece(buffer, key).map(MessagePiece::component);
    }

    protected void setTag(int buffer, String key, Component value) {
        if (buffer < 0 || buffer >= this.pieces.length) {
            throw new IllegalArgumentException("Index out of bounds! " + buffer);
        }
        if (key == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        if (value == null) {
            throw new IllegalArgumentException("Component cannot be null! Tag: {" + key + "}");
        }
        // An unknown key is silently ignored; what is stored is a clone of the value, not the
        // argument itself.
        this.getPiece(buffer, key).ifPresent(messagePiece -> messagePiece.editComponent(value.clone()));
    }

    protected void setTag(int buffer, String key, String value) {
        if (buffer < 0 || buffer >= this.pieces.length) {
            throw new IllegalArgumentException("Index out of bounds! " + buffer);
        }
        if (key == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        if (value == null) {
            throw new IllegalArgumentException("Content cannot be null! Tag: {" + key + "}");
        }
        this.getPiece(buffer, key).ifPresent(messagePiece -> messagePiece.editText(value));
    }

    protected void setFormat(int buffer, String format) {
        if (buffer < 0 || buffer >= this.pieces.length) {
            throw new IllegalArgumentException("Index out of bounds! " + buffer);
        }
        if (format == null) {
            throw new IllegalArgumentException("Format cannot be null! " + buffer);
        }
        synchronized (this.pieces) {
            // The buffer index is passed only so that the map's null-format error can name it.
            this.pieces[buffer].setFormat(format, buffer);
        }
    }
}
