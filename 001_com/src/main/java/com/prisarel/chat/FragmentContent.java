package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * The content of one fragment of a formatted message in the older form's v2 API (written from its
 * callers and from its subclass {@link FragmentValue}): its text (with {@code &}-free legacy color
 * codes), the text it was made with, an optional hover and click event, and the components appended
 * after the text. Listeners replace the text; the message is sent as {@link #toComponents()}.
 */
public class FragmentContent {

    private final String defaultText;
    private String text;
    private HoverEvent hoverEvent;
    private ClickEvent clickEvent;
    private final List<BaseComponent> entries = new ArrayList<>();

    public FragmentContent(String text) {
        this.defaultText = text;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public FragmentContent setText(String text) {
        this.text = text;
        return this;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public List<BaseComponent> getEntries() {
        return entries;
    }

    public FragmentContent setHoverEvent(HoverEvent.Action action, BaseComponent[] value) {
        this.hoverEvent = new HoverEvent(action, value);
        return this;
    }

    public FragmentContent setClickEvent(ClickEvent.Action action, String value) {
        this.clickEvent = new ClickEvent(action, value);
        return this;
    }

    public TextComponent toComponent() {
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(text == null ? "" : text));
        component.setHoverEvent(hoverEvent);
        component.setClickEvent(clickEvent);
        for (BaseComponent entry : entries) {
            component.addExtra(entry);
        }
        return component;
    }

    public BaseComponent[] toComponents() {
        return new BaseComponent[] {toComponent()};
    }

    public String toLegacyText() {
        return toComponent().toLegacyText();
    }
}
