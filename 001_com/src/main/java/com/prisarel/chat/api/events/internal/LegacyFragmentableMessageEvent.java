package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.channel.LegacyChannel;
import com.prisarel.chat.CharLengthHelper;
import com.prisarel.chat.FragmentValue;
import com.prisarel.chat.MessageFragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.chat.TextComponent;

/**
 * Every tag and format accessor here passes constants[1] as the first argument to the superclass,
 * so all of them address the same fragment slot.
 */
public abstract class LegacyFragmentableMessageEvent<T> extends LegacyMultiFragmentableMessageEvent<T> {

    public static int[] constants;
    static {
        // This runs once at class load, so constants is filled before any constructor or accessor
        // reads it.
        cryptographic_utility();
    }

    public static void cryptographic_utility() {
        constants = new int[2];
        constants[0] = CharLengthHelper.decode("\u03d5", (byte) 121, 68).length();
        // This works out to (4) & ~(4) = 0, so constants[1] is 0.
        constants[1] = (0x84 ^ 0x80) & ~(0x72 ^ 0x76);
    }

    public final LegacyChannel channel;

    public LegacyFragmentableMessageEvent(@Nonnull LegacyChannel channel, @Nonnull String chatMessage) {
        // The channel's format is passed as a one-element array. The superclass receives
        // constants[0] alongside it.
        super(channel, chatMessage, constants[0], new String[]{channel.getFormat()});
        this.channel = channel;
    }

    @Nonnull
    public LegacyChannel getChannel() {
        return channel;
    }

    @Nonnull
    public String getFormat() {
        return getFormat(constants[1]);
    }

    @Nonnull
    public List<String> getTags() {
        return getTags(constants[1]);
    }

    public T setTag(String tag, String text) {
        super.setTag(constants[1], tag, text);
        // This is an unchecked cast. It returns the same instance so calls can be chained, and it
        // is only correct when T is the concrete subclass.
        return (T) this;
    }

    public Optional<TextComponent> getTag(String tag) {
        return super.getTag(constants[1], tag);
    }

    @Nonnull
    public TextComponent getTagValue(String tag) {
        return super.getTagValue(constants[1], tag);
    }

    public T setTag(String tag, TextComponent component) {
        super.setTag(constants[1], tag, component);
        return (T) this;
    }

    public T setTag(String tag, FragmentValue value) {
        super.setTag(constants[1], tag, value);
        return (T) this;
    }

    public Optional<MessageFragment> getFragment(String tag) {
        return super.getFragment(constants[1], tag);
    }

    @Nonnull
    public LinkedHashMap<String, MessageFragment> getFragments() {
        return super.getFragments(constants[1]);
    }

    public T setFormat(@Nonnull String format) {
        super.setFormat(constants[1], format);
        return (T) this;
    }
}
