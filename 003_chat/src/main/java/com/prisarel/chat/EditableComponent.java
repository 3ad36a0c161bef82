package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import org.json.JSONObject;

import java.util.List;
import java.util.function.Function;

/**
 * A chat component whose hover, link, text, command, suggestion, children and color can be edited,
 * each edit returning an EditableComponent so calls can chain; it also exposes the wrapped object,
 * a complexity flag, legacy-text mapping and JSON serialization.
 */
public interface EditableComponent extends Component {
    EditableComponent editHover(String newHover);

    EditableComponent editUrl(String newUrl);

    EditableComponent editText(String newText);

    EditableComponent editCommand(String newCommand);

    EditableComponent editChildren(List<? extends EditableComponent> children);

    EditableComponent editSuggest(String newSuggest);

    EditableComponent applyToLegacyText(Function<String, String> mapper);

    Object component();

    boolean complexComponent();

    void serialize(JSONObject json);

    EditableComponent editColor(String color, boolean override);
}
