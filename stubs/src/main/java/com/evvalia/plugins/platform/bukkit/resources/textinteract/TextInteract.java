// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.textinteract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.entity.Player;

/** A chat line whose parts may show text on hover and run a command or open a link on click. */
public class TextInteract {
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND, OPEN_URL }

    private final String text;
    private final Map<String, TextInteract> parts = new LinkedHashMap<>();
    private String[] hover;
    private Action clickAction;
    private String clickValue;

    public TextInteract(String text) {
        this.text = text;
    }

    /** Puts the given part where the placeholder stands in this line. */
    public TextInteract replace(String placeholder, TextInteract part) {
        parts.put(placeholder, part);
        return this;
    }

    public TextInteract hoverEvent(String[] lines) {
        this.hover = lines;
        return this;
    }

    public TextInteract clickEvent(Action action, String value) {
        this.clickAction = action;
        this.clickValue = value;
        return this;
    }

    public void send(Player player) {
        player.spigot().sendMessage(build().toArray(new BaseComponent[0]));
    }

    /** The line as chat components: plain runs between the placeholders, each part with its events. */
    public List<BaseComponent> build() {
        List<BaseComponent> out = new ArrayList<>();
        String rest = text;
        while (!rest.isEmpty()) {
            int at = -1;
            String found = null;
            for (String placeholder : parts.keySet()) {
                int i = rest.indexOf(placeholder);
                if (i >= 0 && (at < 0 || i < at)) {
                    at = i;
                    found = placeholder;
                }
            }
            if (found == null) {
                out.add(new TextComponent(TextComponent.fromLegacyText(rest)));
                break;
            }
            if (at > 0) out.add(new TextComponent(TextComponent.fromLegacyText(rest.substring(0, at))));
            out.add(parts.get(found).own());
            rest = rest.substring(at + found.length());
        }
        return out;
    }

    private BaseComponent own() {
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(text));
        if (hover != null) {
            component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(String.join("\n", hover))));
        }
        if (clickAction != null) {
            component.setClickEvent(new ClickEvent(ClickEvent.Action.valueOf(clickAction.name()), clickValue));
        }
        return component;
    }
}
