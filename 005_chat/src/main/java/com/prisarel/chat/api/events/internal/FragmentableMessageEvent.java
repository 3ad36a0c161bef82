package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.PublicChannel;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.chat.TextComponent;

/**
 * Binds a public channel to two format slots: index 0 is the sender format and index 1 is the spy
 * format, both taken from the channel at construction.
 */
public abstract class FragmentableMessageEvent<T> extends MultiFragmentableMessageEvent<T> {

    protected final PublicChannel publicChannel;

    public FragmentableMessageEvent(@Nonnull PublicChannel publicChannel, @Nonnull String message) {
        // The buffer size 2 must equal the number of formats passed after it, or the parent
        // constructor throws.
        super(message, 2, publicChannel.getFormat(), publicChannel.getSpyFormat());
        this.publicChannel = publicChannel;
    }

    /**
     * Get the sender format pieces
     *
     * @return the sender format pieces
     */
    @Nonnull
    public MessagePieceMap getSenderPieces() {
        return super.getPieces(0);
    }

    /**
     * Get the spy format pieces
     *
     * @return the spy format pieces
     */
    @Nonnull
    public MessagePieceMap getSpyPieces() {
        return super.getPieces(1);
    }

    /**
     * Get the chat channel.
     *
     * @return the chat channel
     */
    @Nonnull
    public PublicChannel getChannel() {
        return publicChannel;
    }

    /**
     * Get the sender format.
     *
     * @return the sender format
     */
    @Nonnull
    public String getFormat() {
        return super.getFormat(0);
    }

    /**
     * Get the spy format.
     *
     * @return the spy format
     */
    @Nonnull
    public String getSpyFormat() {
        return super.getFormat(1);
    }

    /**
     * Get all tags from the sender format.
     *
     * @return a list with all tag names
     */
    @Nonnull
    public List<String> getTags() {
        return super.getTags(0);
    }

    /**
     * Get all tags from the spy format.
     *
     * @return a list with all tag names
     */
    @Nonnull
    public List<String> getSpyTags() {
        return super.getTags(1);
    }

    /**
     * Get a message piece from the sender format by tag.
     *
     * @param tag the tag from the piece
     * @return an optional with the message piece
     */
    public Optional<MessagePiece> getSenderPiece(String tag) {
        return super.getPiece(0, tag);
    }

    /**
     * Get a message piece from the spy format by tag.
     *
     * @param tag the tag from the piece
     * @return an optional with the message piece
     */
    public Optional<MessagePiece> getSpyPiece(String tag) {
        return super.getPiece(1, tag);
    }

    /**
     * Get a tag from a sender format and return an Optional.
     *
     * @param tag the tag to be searched
     * @return the component of the piece
     */
    @Nonnull
    public Optional<Component> getTagComponent(String tag) {
        return super.getTag(0, tag);
    }

    /**
     * Get a tag from a spy format and return an Optional.
     *
     * @param tag the tag to be searched
     * @return the component of the piece
     */
    @Nonnull
    public Optional<Component> getSpyTagComponent(String tag) {
        return super.getTag(1, tag);
    }

    /**
     * Get a tag from a sender format and return an Optional.
     *
     * @param tag the tag to be searched
     * @return the component of the piece
     */
    public Optional<TextComponent> getTag(String tag) {
        // Empty when the sender format has no such tag; otherwise the stored component is
        // converted to a TextComponent.
        return super.getTag(0, tag).map(component -> Component.to(component, TextComponent.class));
    }

    /**
     * Get a tag from spy format and return an Optional.
     *
     * @param tag the tag to be searched
     * @return the component of the piece
     */
    public Optional<TextComponent> getSpyTag(String tag) {
        return super.getTag(1, tag).map(component -> Component.to(component, TextComponent.class));
    }

    /**
     * Get a tag component from the sender format value.
     * If there is no tag in sender format then it will return an empty text component read only.
     * If you don't know what read only means please don't use it and use {@link #getTag(String)}.
     *
     * @param tag the tag to be searched
     * @return the sender format tag component
     */
    @Nonnull
    public TextComponent getTagValue(String tag) {
        // A missing tag falls back to a shared read-only empty component, so edits to the returned
        // value are not meant to stick.
        Component component = super.getTag(0, tag).orElse(nChatAPI.getApi().internal().emptyReadOnlyComponent());
        return Component.to(component, TextComponent.class);
    }

    /**
     * Get a tag component from the spy format value.
     * If there is no tag in spy format then it will return an empty text component read only.
     * If you don't know what read only means please don't use it and use {@link #getSpyTag(String)}.
     *
     * @param tag the tag to be searched
     * @return the spy format tag component
     */
    @Nonnull
    public TextComponent getSpyTagValue(String tag) {
        Component component = super.getTag(1, tag).orElse(nChatAPI.getApi().internal().emptyReadOnlyComponent());
        return Component.to(component, TextComponent.class);
    }

    /**
     * Set a tag in both sender and spy formats.
     *
     * @param tag       the tag name
     * @param component the new tag component
     */
    public void setTag(String tag, Component component) {
        // Writes the same component to both formats; the parent clones it on each write, so the
        // two slots never share one instance.
        super.setTag(0, tag, component);
        super.setTag(1, tag, component);
    }

    /**
     * Set a tag in both sender and spy formats.
     *
     * @param tag       the tag name
     * @param component the new tag component
     * @return the message event
     */
    public T setTag(String tag, TextComponent component) {
        // Converted once and reused for both formats, since each write clones it anyway.
        Component finalComponent = Component.from(component);
        super.setTag(0, tag, finalComponent);
        super.setTag(1, tag, finalComponent);
        return (T) this;
    }

    /**
     * Set a tag in both sender and spy formats.
     *
     * @param tag     the tag name
     * @param content the new tag content
     * @return the message event
     */
    public T setTag(String tag, String content) {
        // A tag missing from either format is skipped silently; no error is raised.
        super.setTag(0, tag, content);
        super.setTag(1, tag, content);
        return (T) this;
    }

    /**
     * Set a spy tag.
     *
     * @param tag       the tag name
     * @param component the new tag component
     */
    public void setSpyTag(String tag, Component component) {
        super.setTag(1, tag, component);
    }

    /**
     * Set a spy tag.
     *
     * @param tag       the tag name
     * @param component the new tag component
     * @return the message event
     */
    public T setSpyTag(@Nonnull String tag, @Nonnull TextComponent component) {
        // The TextComponent is copied before conversion, so later changes to the caller's object
        // do not reach the spy format.
        super.setTag(1, tag, Component.from(new TextComponent(component)));
        return (T) this;
    }

    /**
     * Set a spy tag.
     *
     * @param tag       the tag name
     * @param content the new tag content
     */
    public void setSpyTag(@Nonnull String tag, @Nonnull String content) {
        super.setTag(1, tag, content);
    }

    /**
     * Set a new sender format.
     *
     * @param format the new sender format
     */
    public void setFormat(@Nonnull String format) {
        // Setting a format equal to the current one keeps its pieces; a different one rebuilds
        // them, dropping earlier tag edits for that slot.
        super.setFormat(0, format);
    }

    /**
     * Set a new spy format.
     *
     * @param spyFormat the new spy format
     */
    public void setSpyFormat(@Nonnull String spyFormat) {
        super.setFormat(1, spyFormat);
    }

}
