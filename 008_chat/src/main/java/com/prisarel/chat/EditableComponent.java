package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import org.json.JSONObject;

import java.util.List;
import java.util.function.Function;

/**
 * Declares a Component that can be changed through text, color, legacy-text, hover, children,
 * command, suggestion and URL edit methods. Each edit method returns an EditableComponent, so
 * edits chain, and the component can serialize itself into a JSONObject.
 */
public interface EditableComponent extends Component {
    EditableComponent editText(String param);
    EditableComponent editColor(String param, boolean decoded);
    EditableComponent applyToLegacyText(Function<String, String> param);

    EditableComponent editHover(String param);
    EditableComponent editChildren(List<? extends EditableComponent> param);

    EditableComponent editCommand(String param);
    EditableComponent editSuggest(String param);
    EditableComponent editUrl(String param);

    void serialize(JSONObject param);
    Object component();

    boolean complexComponent();
}
