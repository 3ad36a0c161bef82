/*
 * Converts between legacy section-sign strings and Adventure text components, picking either a
 * plain serializer or one that also reads hex colors and turns URLs into links.
 */
package com.prisarel.chat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ComponentFormatter {
    private static final LegacyComponentSerializer hexSerializer;
    private static final LegacyComponentSerializer legacySerializer;
    private static int hexFlag = Integer.reverse(0);

    /**
     * Empty input returns Component.empty() without calling a serializer.
     */
    public static TextComponent deserialize(String string, boolean hex) {
        return !string.isEmpty()
              ? (hex ? hexSerializer : legacySerializer).deserialize(string)
              : Component.empty();
    }

    public static String serialize(Component component) {
        return legacySerializer.serialize(component);
    }

    public static TextComponent deserializeDefault(String raw) {
        // hexFlag is Integer.reverse(0), which is 0, so this picks the legacy serializer unless
        // hexFlag changes.
        return deserialize(raw, hexFlag != 0);
    }

    static {
        legacySerializer = LegacyComponentSerializer.legacySection();
        hexSerializer = LegacyComponentSerializer.legacySection().toBuilder().hexColors()
              .extractUrls()
              .build();
    }
}
