// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.strings;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;

/** Text helpers for chat and console lines. */
public final class StringUtils {
    /** Characters of a chat line. */
    private static final int CHAT_WIDTH = 53;

    private StringUtils() {
    }

    /** The text with leading spaces that put it in the middle of a chat line (colour codes not counted). */
    public static String getCentralize(String text) {
        int visible = text.replaceAll("(?i)[&\u00a7][0-9a-fk-or]", "").length();
        int pad = Math.max(0, (CHAT_WIDTH - visible) / 2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pad; i++) sb.append(' ');
        return sb.append(text).toString();
    }

    public static String getStringOfList(Object[] items) {
        return getStringOfList(Arrays.asList(items));
    }

    public static String getStringOfList(Collection<?> items) {
        return items.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    /** Writes the lines to the console inside a frame with the title on top. */
    public static void box(String title, String[] lines) {
        int width = title.length();
        for (String line : lines) width = Math.max(width, line.length());
        String border = "+" + "-".repeat(width + 2) + "+";
        Bukkit.getLogger().info(border);
        Bukkit.getLogger().info("| " + title + " ".repeat(width - title.length()) + " |");
        Bukkit.getLogger().info(border);
        for (String line : lines) Bukkit.getLogger().info("| " + line + " ".repeat(width - line.length()) + " |");
        Bukkit.getLogger().info(border);
    }
}
