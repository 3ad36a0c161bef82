/*
 * Keeps one chat message together with a format string and a map of tagged message pieces for each
 * level, for events whose text can be edited tag by tag. The constructor checks that the level
 * count matches the formats and passes every format through setFormat, which hands the whole
 * pieces array to the API's processFormat to rebuild that level. setMessage and setTag then edit
 * existing pieces in place and never add new ones. Reads and writes of the two arrays lock on the
 * arrays themselves, and setFormat takes the formats lock before the pieces lock.
 */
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
 * Representation of an event which supports message editing and tags.
 *
 * @param <T> type of event
 */
public abstract class MultiFragmentableMessageEvent<T> extends MessageEvent<T> {

    /**
     * One map per level, indexed the same as formats; tag lookups use lower-case keys.
     */
    protected final MessagePieceMap[] pieces;
    private final String[] formats;
    private final String originalMessage;
    /**
     * Current, trimmed text; starts equal to originalMessage, which is never trimmed.
     */
    private String message;

    public MultiFragmentableMessageEvent(@Nonnull String message, int buf, String... formats) {
        if (buf < 0) {
            throw new IllegalArgumentException("Negative buffer size! " + buf);
        }
        // buf is the level count, so 2 levels need exactly 2 formats; a mismatch throws before any
        // array is built.
        if (buf != formats.length) {
            throw new IllegalArgumentException("Buffer and formats sizes does not match! " + buf + " != " + formats.length);
        }
        this.pieces = MessagePieceMap.fill(buf);
        this.originalMessage = message;
        this.message = message;
        this.formats = new String[buf];
        for (int i = 0; i < buf; i++) {
            String format = formats[i];
            if (format == null) {
                throw new IllegalArgumentException("Format cannot be null! index: " + i);
            }
            // formats[i] is still null here, so the equals check in setFormat fails and
            // processFormat runs for every level during construction.
            setFormat(i, format);
        }
    }

    @Nonnull
    protected MessagePieceMap getPieces(int level) {
        // Only negative levels are checked here; a level at or above buf fails with
        // ArrayIndexOutOfBoundsException from the array access.
        if (level < 0) {
            throw new IllegalArgumentException("Negative index! " + level);
        }
        synchronized (pieces) {
            return pieces[level];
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
    protected String getFormat(int level) {
        if (level < 0) {
            throw new IllegalArgumentException("Negative index! " + level);
        }
        synchronized (formats) {
            return formats[level];
        }
    }

    public void setMessage(@Nonnull String message) {
        if (message == null) {
            throw new IllegalArgumentException("Message cannot be null!");
        }
        // trim message
        message = message.trim();
        // Whitespace-only changes are ignored: with current text "hi", passing " hi " changes
        // nothing.
        if (!this.message.equals(message)) {
            this.message = message;
            // make sure to update all pieces
            synchronized (pieces) {
                String fMsg = message;
                for (int level = 0; level < pieces.length; level++) {
                    // Levels without a "message" piece are skipped; getPiece re-enters the pieces
                    // lock already held.
                    getPiece(level, "message").ifPresent(piece -> piece.editText(fMsg));
                }
            }
        }
    }

    @Nonnull
    protected List<String> getTags(int level) {
        if (level < 0) {
            throw new IllegalArgumentException("Negative index! " + level);
        }
        synchronized (pieces) {
            return new ArrayList<>(pieces[level].keySet());
        }
    }

    protected Optional<MessagePiece> getPiece(int level, String tag) {
        if (level < 0) {
            throw new IllegalArgumentException("Negative index! " + level);
        }
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        synchronized (pieces) {
            // Tags match without regard to case, since the key is lower-cased: "Message" finds the
            // "message" piece.
            return Optional.ofNullable(pieces[level].get(tag.toLowerCase()));
        }
    }

    protected Optional<Component> getTag(int level, String tag) {
        if (level < 0) {
            throw new IllegalArgumentException("Negative index! " + level);
        }
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        // Returns empty when the level has no piece for the tag.
        return getPiece(level, tag).map(MessagePiece::component);
    }

    protected void setTag(int level, String tag, Component component) {
        if (level < 0) {
            throw new IllegalArgumentException("Negative index! " + level);
        }
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        if (component == null) {
            throw new IllegalArgumentException("Component cannot be null! Tag: {" + tag + "}");
        }
        // the piece receives a copy, so the caller's component stays untouched
        getPiece(level, tag).ifPresent(piece -> piece.editComponent(component.clone()));
    }

    protected void setTag(int level, String tag, String content) {
        if (level < 0) {
            throw new IllegalArgumentException("Negative index! " + level);
        }
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null!");
        }
        if (content == null) {
            throw new IllegalArgumentException("Content cannot be null! Tag: {" + tag + "}");
        }
        // An unknown tag is silently ignored, as in the component overload.
        getPiece(level, tag).ifPresent(piece -> piece.editText(content));
    }

    protected void setFormat(int level, String format) {
        if (level < 0) {
            throw new IllegalArgumentException("Negative index! " + level);
        }
        if (format == null) {
            throw new IllegalArgumentException("Format cannot be null!");
        }
        synchronized (this.formats) {
            // Setting the same format again skips the rebuild; the pieces lock is nested inside
            // the formats lock, so other code locking both must use the same order.
            if (!format.equals(this.formats[level])) {
                this.formats[level] = format;
                synchronized (pieces) {
                    nChatAPI.getApi().internal().processFormat(pieces, level, format);
                }
            }
        }
    }
}
