// Stand-in for MVdWPlaceholderAPI (be.maximvdw.placeholderapi): called members only.
package be.maximvdw.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.entity.Player;

/** Replaces {name} placeholders with the values registered for them. */
public final class PlaceholderAPI {
    private static final Map<String, Function<Player, String>> placeholders = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static void registerPlaceholder(String name, Function<Player, String> value) {
        placeholders.put(name.toLowerCase(), value);
    }

    public static String replacePlaceholders(Player player, String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (Map.Entry<String, Function<Player, String>> entry : placeholders.entrySet()) {
            String key = "{" + entry.getKey() + "}";
            if (result.contains(key)) {
                result = result.replace(key, String.valueOf(entry.getValue().apply(player)));
            }
        }
        return result;
    }
}
