package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.FragmentContent;
import com.prisarel.chat.FragmentValue;
import com.prisarel.chat.MessageFragment;
import com.prisarel.chat.channel.Nameable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.chat.TextComponent;

/**
 * Base of the older form's message events that carry one or more formats (the public event has
 * one, the private event three: sender, target, spy), written from its subclasses
 * {@code LegacyFragmentableMessageEvent}, {@code LegacyPrivateMessageEvent} and
 * {@code BungeePrivateMessageEvent}; counterpart of the newer {@code MultiFragmentableMessageEvent}.
 * Each format is cut into named fragments: every {@code {tag}} is a fragment named after the tag
 * (lower case), every run of text between tags a fragment named by its position. The tag
 * {@code {message}} holds the message and follows {@link #setMessage(String)}.
 */
public abstract class LegacyMultiFragmentableMessageEvent<T> extends LegacyMessageEvent<T> {

    public static final Pattern TAG = Pattern.compile("\\{([^{}]+)}");
    private static final String MESSAGE_TAG = "message";

    protected final LinkedHashMap<String, MessageFragment>[] fragmentsByType;
    private final String[] formats;
    private final String originalMessage;
    private String message;

    @SuppressWarnings("unchecked")
    public LegacyMultiFragmentableMessageEvent(@Nonnull Nameable source, @Nonnull String message, int count, String... formats) {
        super(source);
        if (count != formats.length) {
            throw new IllegalArgumentException(count + " != " + formats.length);
        }
        this.fragmentsByType = new LinkedHashMap[count];
        this.formats = new String[count];
        this.originalMessage = message;
        this.message = message;
        for (int i = 0; i < count; i++) {
            fragmentsByType[i] = new LinkedHashMap<>();
            setFormat(i, formats[i]);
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

    public void setMessage(@Nonnull String newMessage) {
        this.message = newMessage;
        for (int i = 0; i < fragmentsByType.length; i++) {
            getFragment(i, MESSAGE_TAG).ifPresent(fragment -> fragment.add(newMessage));
        }
    }

    protected String getFormat(int index) {
        return formats[index];
    }

    protected void setFormat(int index, String format) {
        if (format == null) {
            throw new IllegalArgumentException("format " + index);
        }
        formats[index] = format;
        LinkedHashMap<String, MessageFragment> fragments = fragmentsByType[index];
        fragments.clear();
        Matcher matcher = TAG.matcher(format);
        int last = 0;
        while (matcher.find()) {
            if (matcher.start() > last) {
                String text = format.substring(last, matcher.start());
                String name = String.valueOf(fragments.size());
                fragments.put(name, new MessageFragment(name, new FragmentContent(text)));
            }
            String tag = matcher.group(1).toLowerCase();
            String text = tag.equals(MESSAGE_TAG) ? message : matcher.group();
            fragments.put(tag, new MessageFragment(tag, new FragmentContent(text)));
            last = matcher.end();
        }
        if (last < format.length()) {
            String name = String.valueOf(fragments.size());
            fragments.put(name, new MessageFragment(name, new FragmentContent(format.substring(last))));
        }
    }

    protected List<String> getTags(int index) {
        return new ArrayList<>(fragmentsByType[index].keySet());
    }

    protected Optional<MessageFragment> getFragment(int index, String tag) {
        return Optional.ofNullable(fragmentsByType[index].get(tag.toLowerCase()));
    }

    protected LinkedHashMap<String, MessageFragment> getFragments(int index) {
        return fragmentsByType[index];
    }

    protected Optional<TextComponent> getTag(int index, String tag) {
        return getFragment(index, tag).map(fragment -> fragment.getContent().toComponent());
    }

    protected TextComponent getTagValue(int index, String tag) {
        return getTag(index, tag).orElse(MessageFragment.EMPTY);
    }

    protected void setTag(int index, String tag, String text) {
        getFragment(index, tag).ifPresent(fragment -> fragment.add(text));
    }

    protected void setTag(int index, String tag, TextComponent component) {
        getFragment(index, tag).ifPresent(fragment -> fragment.add(component));
    }

    protected void setTag(int index, String tag, FragmentValue value) {
        getFragment(index, tag).ifPresent(fragment -> fragment.add(value));
    }
}
