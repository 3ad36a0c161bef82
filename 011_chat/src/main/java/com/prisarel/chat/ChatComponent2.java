/*
 * Defines a fluent chat component that carries text, child components, hover content (item, entity
 * or text) and click actions (suggest or run a command, change page, open a file or URL, copy to
 * clipboard). Most edit methods return a ChatComponent2, so calls can be chained. The short
 * aliases such as showText or openUrl only forward to their edit counterpart. replaceFirst splices
 * another component into the first child whose text contains a pattern, and checkLimit rejects a
 * total length above 5000.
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

public interface ChatComponent2 extends Component {

    Object component();

    String text();

    List<ChatComponent2> children();

    ChatComponent2 editShowItem(ItemStack item);

    /**
     * Forwards with an empty stack map, so no extra stack entries reach the four-argument form.
     */
    default ChatComponent2 showItem(String material, int quantity, @Nullable String hoverTag) {
        return editShowItem(material, quantity, hoverTag, Collections.emptyMap());
    }

    ChatComponent2 editShowItem(String material, int quantity, @Nullable String hoverTag, Map<String, String> stacks);

    ChatComponent2 editShowEntity(Entity entity);

    ChatComponent2 editShowEntity(String entityId, UUID uuid, @Nullable String hoverTag);

    default ChatComponent2 showText(String message) {
        return editShowText(message);
    }

    ChatComponent2 editShowText(String message);

    default ChatComponent2 suggest(String url) {
        return editSuggestCommand(url);
    }

    ChatComponent2 editSuggestCommand(String url);

    default ChatComponent2 runCommand(String url) {
        return editRunCommand(url);
    }

    ChatComponent2 editRunCommand(String url);

    ChatComponent2 editChangePage(int url);

    ChatComponent2 editOpenFile(String file);

    default ChatComponent2 openUrl(String url) {
        return editOpenUrl(url);
    }

    ChatComponent2 editOpenUrl(String url);

    ChatComponent2 append(String text);

    ChatComponent2 append(ChatComponent2 component);

    ChatComponent2 editText(String text);

    ChatComponent2 editChildren(List<ChatComponent2> list);

    ChatComponent2 editCopyToClipboard(String content);

    ChatComponent2 applyChainColor(String chainColor);

    ChatComponent2 applyReplacement(Function<String, String> replacementFunction);

    // return false if failed to replace
    default boolean replaceFirst(ChatComponent2 component, String... contains) {
        // read current children
        List<ChatComponent2> currentChildren = children();
        // With no children the component itself is searched, and nothing is written back
        // afterwards.
        boolean singleComponent = currentChildren.isEmpty();
        if (singleComponent) {
            currentChildren = Collections.singletonList(this);
        }
        for (ChatComponent2 child : currentChildren) {
            String text = child.text();
            // target detection
            String textLower = text.toLowerCase(Locale.ROOT);
            int start = -1;
            String finalPattern = null;
            // Every pattern is tried and the last one found wins, not the one at the earliest
            // position; matching runs on lower-cased text, so an upper-case pattern such as "Item"
            // never matches.
            for (String contain : contains) {
                int indexOf = textLower.indexOf(contain);
                if (indexOf != -1) {
                    start = indexOf;
                    finalPattern = contain;
                }
            }
            if (finalPattern == null) continue;

            // component replacement
            String pre = start > 0 ? text.substring(0, start) : "";
            // For text "Hi [x] ok" and pattern "[x]", start is 3, so pre is "Hi " and post is "
            // ok"; a match at the very start or end yields an empty pre or post.
            String post = text.length() > (start + finalPattern.length()) ? text.substring(start + finalPattern.length()) : "";
            // The child's text shrinks to pre, then the new component and post follow as appended
            // parts, so only the first occurrence in this child is replaced.
            child.editText(pre).append(component).append(post);
            if (!singleComponent) { // write the edited children back
                editChildren(currentChildren);
            }
            // Stops at the first child that matched; later children are left unchanged.
            return true;
        }
        return false;
    }

    default boolean checkLimit(String content, int totalLength) {
        int max = 5000;
        // A length of exactly 5000 passes; content is used only in the logged message, next to the
        // length and the limit.
        if (totalLength > max) {
            DebugLog.log(ChunkDecoder.decrypt("\u0584\u05a0\u05a1\u0553\u05a1\u0596\u05a4\u05b0\u0558\u059d\u059b\u05af\u059d\u055d\u05a7\u05ad\u0560\u05aa\u05b6\u05a8\u05b1\u0571\u0566\u05ba\u05b3\u05b2\u05ba\u05bb\u05b5\u05bb\u05b5\u056f\u05b9\u05c5\u05b7\u05c0\u0574\u05c2\u05bb\u05cb\u05b9\u0579\u0582\u05c7\u05c1\u05cb\u05c5\u05d3\u05c8\u0581\u059f\u0583",
                    (byte) 116, 70) + totalLength
                    + TokenDecoder.decrypt("\u055c\u0551\u059f\u0594\u05ac\u0555\u0597\u05a3\u05a4\u05a8\u05b1\u05a0\u05a0\u055d\u057b\u055f",
                    (byte) 116, 70) + max
                    + FragmentDecoder.unscramble("\u053d\u0532\u057c\u0588\u057a\u0583\u0537\u0555\u0539",
                    (byte) 116, 67) + content
                    + SegmentDecoder.decrypt("\u0559", (byte) 116, 70));
            return false;
        }
        return true;
    }

    void serialize(JSONObject object);

}
