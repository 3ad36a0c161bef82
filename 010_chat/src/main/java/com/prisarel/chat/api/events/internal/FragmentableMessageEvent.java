/*
 * Exposes a two-buffer message event in which buffer 0 holds the sender's pieces and format and
 * buffer 1 holds the spy's, both seeded from the channel's two formats. Every accessor forwards to
 * the parent with a fixed index. The plain setTag overloads write the same value into both
 * buffers, while the setSpy ones touch only buffer 1. Setters that return T hand back this, cast
 * to the subclass type, so calls can be chained.
 */
package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PublicChannel;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.chat.TextComponent;

public abstract class FragmentableMessageEvent<T> extends MultiFragmentableMessageEvent<T> {

    protected final PublicChannel publicChannel;

    public FragmentableMessageEvent(@Nonnull PublicChannel publicChannel, @Nonnull String message) {
        // The buffer count 2 must match the two formats passed, or the parent constructor throws;
        // the argument order fixes index 0 as sender and index 1 as spy.
        super(message, 2, publicChannel.getFormat(), publicChannel.getSpyFormat());
        this.publicChannel = publicChannel;
    }

    @Nonnull
    public MessagePieceMap getSenderPieces() {
        return super.getPieces(0);
    }

    @Nonnull
    public MessagePieceMap getSpyPieces() {
        return super.getPieces(1);
    }

    @Nonnull
    public PublicChannel getChannel() {
        return publicChannel;
    }

    @Nonnull
    public String getFormat() {
        return super.getFormat(0);
    }

    @Nonnull
    public String getSpyFormat() {
        return super.getFormat(1);
    }

    @Nonnull
    public List<String> getTags() {
        return super.getTags(0);
    }

    @Nonnull
    public List<String> getSpyTags() {
        return super.getTags(1);
    }

    public Optional<MessagePiece> getSenderPiece(String key) {
        return super.getPiece(0, key);
    }

    public Optional<MessagePiece> getSpyPiece(String key) {
        return super.getPiece(1, key);
    }

    @Nonnull
    public Optional<Component> getTagComponent(String key) {
        return super.getTag(0, key);
    }

    @Nonnull
    public Optional<Component> getSpyTagComponent(String key) {
        return super.getTag(1, key);
    }

    public Optional<TextComponent> getTag(String key) {
        return super.getTag(0, key).map(c-> Component.to(c, TextComponent.class));
    }

    public Optional<TextComponent> getSpyTag(String key) {
        return super.getTag(1, key).map(c-> Component.to(c, TextComponent.class));
    }

    @Nonnull
    public TextComponent getTagValue(String key) {
        // A missing tag falls back to the API's empty read-only component, so this always returns
        // a value instead of an empty Optional.
        Component component = super.getTag(0, key).orElse(nChatAPI.getApi().internal().emptyReadOnlyComponent());
        return Component.to(component, TextComponent.class);
    }

    @Nonnull
    public TextComponent getSpyTagValue(String key) {
        Component component = super.getTag(1, key).orElse(nChatAPI.getApi().internal().emptyReadOnlyComponent());
        return Component.to(component, TextComponent.class);
    }

    /**
     * Edit both sender and spy components.
     *
     * @see #setSpyTag(String, Component)
     */
    public void setTag(String key, Component value) {
        super.setTag(0, key, value);
        super.setTag(1, key, value);
    }

    /**
     * Edit both sender and spy components.
     *
     * @see #setSpyTag(String, Component)
     */
    public T setTag(String key, TextComponent value) {
        // The value is converted once and passed to both buffers; the parent clones it again
        // before storing, so sender and spy do not share one component.
        Component clone = Component.from(value);
        super.setTag(0, key, clone);
        super.setTag(1, key, clone);
        return (T) this;
    }

    /**
     * Edit both sender and spy components.
     *
     * @see #setSpyTag(String, String)
     */
    public T setTag(String key, String value) {
        super.setTag(0, key, value);
        super.setTag(1, key, value);
        return (T) this;
    }

    public void setSpyTag(String key, Component value) {
        super.setTag(1, key, value);
    }

    public T setSpyTag(@Nonnull String key, @Nonnull TextComponent value) {
        // The value is copied with TextComponent's copy constructor before conversion, and the
        // parent clones the result again before storing it.
        super.setTag(1, key, Component.from(new TextComponent(value)));
        return (T) this;
    }

    public void setSpyTag(@Nonnull String key, @Nonnull String value) {
        super.setTag(1, key, value);
    }

    /**
     * Only the sender buffer changes; its pieces are repopulated from the new format unless it
     * equals the current one.
     */
    public void setFormat(@Nonnull String format) {
        super.setFormat(0, format);
    }

    public void setSpyFormat(@Nonnull String format) {
        super.setFormat(1, format);
    }
}
