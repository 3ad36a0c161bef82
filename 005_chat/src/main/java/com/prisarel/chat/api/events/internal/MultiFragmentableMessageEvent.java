package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * Fragmentable message event.
 *
 * @param <T> this
 */
public abstract class MultiFragmentableMessageEvent<T> extends MessageEvent<T> {

    // buffered arrays
    protected final MessagePieceMap[] pieces;
    /**
     * Each slot lines up with the same index in pieces: formats[i] was parsed into pieces[i].
     */
    private final String[] formats;

    // base message
    private final String originalMessage;

    // current message
    private String message;

    /**
     * buf must be non-negative and equal to the number of formats, and no format may be null; any
     * index at or above buf throws ArrayIndexOutOfBoundsException in the accessors below.
     */
    public MultiFragmentableMessageEvent(@Nonnull String message, int buf, String... formats) {
        if (buf < 0) {
            throw new IllegalArgumentException("Negative buffer size! " + buf);
        }
        if (buf != formats.length) {
            throw new IllegalArgumentException("Buffer and formats sizes does not match! " + buf + " != " + formats.length);
        }
        this.pieces = MessagePieceMap.fill(buf);
        this.originalMessage = message;
        this.message = message;
        // Starts all null so setFormat sees every format as changed and parses each one into its
        // pieces.
        this.formats = new String[buf];
        for (int i = 0; i < buf; i++) {
            String format = formats[i];
            if (format == null) {
                throw new IllegalArgumentException("Format cannot be null! index: " + i);
            }
            setFormat(i, format);
        }
    }

    /**
     * Get the format pieces
     *
     * @param index the index
     * @return the pieces
     */
    @Nonnull
    protected MessagePieceMap getPieces(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative index! " + index);
        }
        // Only the array read is locked; the map returned is shared and not guarded once handed
        // out.
        synchronized (pieces) {
            return pieces[index];
        }
    }

    /**
     * Get the original message.
     *
     * @return the original message
     */
    @Nonnull
    public String getOriginalMessage() {
        return originalMessage;
    }

    /**
     * Get the current message.
     *
     * @return the current message
     */
    @Nonnull
    public String getMessage() {
        return message;
    }

    /**
     * Get the format.
     *
     * @param index the index
     * @return the format
     */
    @Nonnull
    protected String getFormat(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative index! " + index);
        }
        synchronized (formats) {
            return formats[index];
        }
    }

    /**
     * Sets a new message.
     *
     * @param newMessage the new message
     */
    public void setMessage(@Nonnull String newMessage) {
        if (newMessage == null) {
            throw new IllegalArgumentException("Message cannot be null!");
        }
        // The message is trimmed before comparing, so " hi " after "hi" causes no update;
        // originalMessage is never trimmed or changed.
        newMessage = newMessage.trim();
        if (!message.equals(newMessage)) {
            message = newMessage;
            String finalNewMessage = newMessage;
            synchronized (pieces) {
                for (int i = 0; i < pieces.length; i++) {
                    // Only pieces tagged "message" are rewritten, in every format slot; a format
                    // without that tag ignores the new text.
                    getPiece(i, "message").ifPresent(piece -> piece.editText(finalNewMessage));
                }
            }
        }
    }

    /**
     * Get all the tags in a format.
     *
     * @param index the index
     * @return a list with all tags
     */
    @Nonnull
    protected List<String> getTags(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative index! " + index);
        }
        synchronized (pieces) {
            // Returns a copy, so callers can change the list without touching the map.
            return new ArrayList<>(pieces[index].keySet());
        }
    }

    /**
     * Get a piece from a format.
     *
     * @param index the index
     * @param tag   the tag to search
     * @return an optional with the piece
     */
    protected Optional<MessagePiece> getPiece(int index, String tag) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative index! " + index);
        }
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        synchronized (pieces) {
            // Tags are lowercased before lookup, so "Player" and "player" resolve to the same
            // piece.
            return Optional.ofNullable(pieces[index].get(tag.toLowerCase()));
        }
    }

    /**
     * Get a tag from a format.
     *
     * @param index the index
     * @param tag   the tag to search
     * @return the tag component
     */
    protected Optional<Component> getTag(int index, String tag) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative index! " + index);
        }
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        return getPiece(index, tag).map(MessagePiece::component);
    }

    /**
     * Set a new tag component.
     *
     * @param index      the index
     * @param tag        the tag name
     * @param newContent the new tag content
     */
    protected void setTag(int index, String tag, Component newContent) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative index! " + index);
        }
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        if (newContent == null) {
            throw new IllegalArgumentException("Component cannot be null! Tag: {" + tag + "}");
        }
        // Stores a clone, so the caller may reuse or change its component afterwards.
        getPiece(index, tag).ifPresent(piece -> piece.editComponent(newContent.clone()));
    }

    /**
     * Set a new tag content.
     *
     * @param index      the index
     * @param tag        the tag name
     * @param newContent the new tag content
     */
    protected void setTag(int index, String tag, String newContent) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative index! " + index);
        }
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        if (newContent == null) {
            throw new IllegalArgumentException("Content cannot be null! Tag: {" + tag + "}");
        }
        getPiece(index, tag).ifPresent(piece -> piece.editText(newContent));
    }

    /**
     * Set a new format.
     *
     * @param index     the index
     * @param newFormat the new format
     */
    protected void setFormat(int index, String newFormat) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative index! " + index);
        }
        if (newFormat == null) {
            throw new IllegalArgumentException("Format cannot be null!");
        }
        // Locks formats first and then pieces; anything else that takes both locks must use the
        // same order to avoid deadlock.
        synchronized (formats) {
            if (!newFormat.equals(formats[index])) {
                formats[index] = newFormat;
                synchronized (pieces) {
                    nChatAPI.getApi().internal().processFormat(pieces, index, newFormat);
                }
            }
        }
    }

}
