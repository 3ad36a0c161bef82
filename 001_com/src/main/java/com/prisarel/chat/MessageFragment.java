package com.prisarel.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * One named fragment of a formatted message in the older form's v2 API (written from its callers;
 * some name it FragmentHandler): a tag of the format, or a piece of plain text, with its content.
 * Setting a tag of a message event replaces the content of the fragment of that name with
 * {@link #add}; the message is the fragments' components one after the other.
 */
public class MessageFragment {

    /** What a tag reads as when the message has no fragment of that name. */
    public static final TextComponent EMPTY = new TextComponent("");

    private final String name;
    private FragmentContent content;

    public MessageFragment(String name, FragmentContent content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public FragmentContent getContent() {
        return content;
    }

    public MessageFragment add(String text) {
        content.setText(text);
        return this;
    }

    public MessageFragment add(TextComponent component) {
        FragmentContent replaced = new FragmentContent("");
        replaced.getEntries().add(component);
        this.content = replaced;
        return this;
    }

    public MessageFragment add(FragmentValue value) {
        this.content = value;
        return this;
    }

    public static BaseComponent[] toComponents(MessageFragment... fragments) {
        List<BaseComponent> components = new ArrayList<>();
        for (MessageFragment fragment : fragments) {
            Collections.addAll(components, fragment.getContent().toComponents());
        }
        return components.toArray(new BaseComponent[0]);
    }
}
