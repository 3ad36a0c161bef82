// Stand-in for PlaceholderAPI (me.clip.placeholderapi): called members only.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import org.bukkit.OfflinePlayer;

/** Replaces %identifier_params% placeholders through the expansions registered for each identifier. */
public final class PlaceholderAPI {
    private static final Map<String, BiFunction<OfflinePlayer, String, String>> expansions = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static void registerExpansion(String identifier, BiFunction<OfflinePlayer, String, String> expansion) {
        expansions.put(identifier.toLowerCase(), expansion);
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf('%', i);
            int end = start < 0 ? -1 : text.indexOf('%', start + 1);
            if (end < 0) {
                out.append(text, i, text.length());
                break;
            }
            String token = text.substring(start + 1, end);
            int split = token.indexOf('_');
            BiFunction<OfflinePlayer, String, String> expansion =
                    split > 0 ? expansions.get(token.substring(0, split).toLowerCase()) : null;
            String value = expansion == null ? null : expansion.apply(player, token.substring(split + 1));
            out.append(text, i, start);
            if (value == null) {
                out.append('%').append(token);
                i = end;
            } else {
                out.append(value);
                i = end + 1;
            }
        }
        return out.toString();
    }
}
