/*
 * Contract for a chat component whose edit methods each return a ComponentEditor, so edits chain.
 * serialize writes the component into a JSONObject the caller supplies.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import org.json.JSONObject;

import java.util.List;
import java.util.function.Function;

public interface ComponentEditor extends Component {

    ComponentEditor editUrl(String url);

    ComponentEditor editText(String text);

    ComponentEditor editHover(String text);

    ComponentEditor editColor(String color, boolean reset);

    ComponentEditor editChildren(List<? extends ComponentEditor> children);

    ComponentEditor editSuggest(String text);

    ComponentEditor applyToLegacyText(Function<String, String> applier);

  ComponentEditor editCommand(String text);

    Object component();

    String text();

    boolean complexComponent();

  void serialize(JSONObject res);

}
