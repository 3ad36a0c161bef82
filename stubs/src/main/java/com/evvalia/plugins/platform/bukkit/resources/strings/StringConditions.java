// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.strings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;

/** The comparisons a config condition may use ("a >= b"), loaded once. */
public final class StringConditions {
    private static final Map<String, BiPredicate<String, String>> CONDITIONS = new LinkedHashMap<>();

    private StringConditions() {
    }

    public static void loadConditions() {
        CONDITIONS.clear();
        CONDITIONS.put(">=", (a, b) -> number(a) >= number(b));
        CONDITIONS.put("<=", (a, b) -> number(a) <= number(b));
        CONDITIONS.put("==", String::equals);
        CONDITIONS.put("!=", (a, b) -> !a.equals(b));
        CONDITIONS.put(">", (a, b) -> number(a) > number(b));
        CONDITIONS.put("<", (a, b) -> number(a) < number(b));
    }

    /** Whether "left op right" holds; false for an unknown operator. */
    public static boolean test(String left, String op, String right) {
        BiPredicate<String, String> condition = CONDITIONS.get(op);
        return condition != null && condition.test(left.trim(), right.trim());
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
