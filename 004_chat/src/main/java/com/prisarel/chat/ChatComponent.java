/*
 * Declares a chat component with text, children and hover or click edits, plus default helpers
 * built only on its abstract methods. The short aliases such as showText or openUrl forward to the
 * matching edit method. editFirstMatch splices a separator component into text through children(),
 * text(), editText, append and editChildren. isWithinLimit checks a caller-given size against a
 * fixed limit of 5000.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public interface ChatComponent extends Component {

    // Replaces a keyword in the first child that contains one with the given component
    default boolean editFirstMatch(ChatComponent separator, String... keywords) {
        List<ChatComponent> children = children();
        // A component with no children is treated as a one-element list of itself, so its own text
        // is searched and no child list is written back later.
        boolean empty = children.isEmpty();
        if (empty) children = Collections.singletonList(this);
        for (ChatComponent child : children) {
            String text = child.text();
            String lowerText = text.toLowerCase(Locale.ROOT);
            String keyword = null;
            int index = -1;
            // Every keyword is tried, so when several match, the last one in the array wins, not
            // the one found earliest in the text; the keywords are searched for in the lowercased
            // text.
            for (String key : keywords) {
                int found = lowerText.indexOf(key);
                if (found != -1) {
                    keyword = key;
                    index = found;
                }
            }
            // Children with no matching keyword are skipped; if none match, or keywords is empty,
            // the method returns false.
            if (keyword == null) continue;

            // For text "Hello [item] world" and keyword "[item]", index is 6, so the text before
            // is "Hello " and, since 18 > 12, the text after is " world".
            String replacement = index > 0 ? text.substring(0, index) : "";
            String after = text.length() > index + keyword.length() ? text.substring(index + keyword.length()) : "";
            // The child's text becomes the part before the keyword, then the separator and the
            // remaining text are appended, which drops the keyword itself.
            child.editText(replacement).append(separator).append(after);
            // Only the first matching child is edited before returning; with real children the
            // same list is passed back through editChildren.
            if (!empty) editChildren(children);
            return true;
        }
        return false;
    }

    ChatComponent applyReplacement(Function<String, String> replacement);

    ChatComponent editShowEntity(Entity entity);

    ChatComponent editChangePage(int page);

    ChatComponent editRunCommand(String command);

    void serialize(JSONObject json);

    ChatComponent append(ChatComponent component);

    ChatComponent applyChainColor(String defaultColor);

    ChatComponent editShowItem(String type, int count, @Nullable String nbt, Map<String, String> extra);

    ChatComponent editShowEntity(String type, UUID id, @Nullable String name);

    ChatComponent editOpenUrl(String url);

    ChatComponent editText(String text);

    default ChatComponent suggestCommand(String command) {
        return editSuggestCommand(command);
    }

    ChatComponent editShowText(String text);

    ChatComponent editSuggestCommand(String command);

    ChatComponent editOpenFile(String directory);

    default ChatComponent showText(String text) {
        return editShowText(text);
    }

    default ChatComponent runCommand(String command) {
        return editRunCommand(command);
    }

    // Logs and rejects inputs larger than 5000
    default boolean isWithinLimit(String input, int size) {
        // Only the size argument is compared, never input's own length: 5000 passes and 5001
        // fails.
        if (size > 5000) {
            // The log line joins decoded text pieces with the size, the 5000 limit and the input
            // itself.
            CacheLogger.log(TextDecoder.decode("\u04e4\u0500\u0501\u04b3\u0501\u04f6\u0504\u0510\u04b8\u04fd\u04fb\u050f\u04fd\u04bd\u0507\u050d\u04c0\u050a\u0516\u0508\u0511\u04d1\u04c6\u051a\u0513\u0512\u051a\u051b\u0515\u051b\u0515\u04cf\u0519\u0525\u0517\u0520\u04d4\u0522\u051b\u052b\u0519\u04d9\u04e2\u0527\u0521\u052b\u0525\u0533\u0528\u04e1\u04ff\u04e3", (byte) 73, 68) + size + StringDecoderThree.decode("\u04bc\u04b1\u04ff\u04f4\u050c\u04b5\u04f7\u0503\u0504\u0508\u0511\u0500\u0500\u04bd\u04db\u04bf", (byte) 73, 67) + 5000 + ErrorCodec.decode("\u013d\u0132\u017c\u0188\u017a\u0183\u0137\u0155\u0139", (byte) 73, 66) + input + DescriptorDecoder.decode("\u052e", (byte) 73, 69), new Object[0]);
            return false;
        }
        return true;
    }

    @Override
    Object component();

    ChatComponent append(String text);

    ChatComponent editCopyToClipboard(String text);

    ChatComponent editShowItem(ItemStack item);

    List<ChatComponent> children();

    ChatComponent editChildren(List<ChatComponent> children);

    default ChatComponent showItem(String type, int count, @Nullable String nbt) {
        // Forwards with an empty extra map, so no additional show-item entries are sent.
        return editShowItem(type, count, nbt, Collections.emptyMap());
    }

    default ChatComponent openUrl(String url) {
        return editOpenUrl(url);
    }
}
