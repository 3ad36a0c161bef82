/*
 * Converts between section-sign legacy text and Adventure components, using either a plain
 * serializer or one that also reads hex colours and turns URLs into links.
 */
package com.prisarel.chat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class LegacyTextUtil {

    private static final LegacyComponentSerializer extendedSerializer = LegacyComponentSerializer.legacySection().toBuilder().hexColors().extractUrls().build();
    private static final LegacyComponentSerializer legacySerializer = LegacyComponentSerializer.legacySection();

    /**
     * Integer.reverse(0) is 0, so toComponent passes false and takes the plain serializer while
     * this field stays 0.
     */
    private static int extendedFlag = Integer.reverse(0);

    public static TextComponent toComponent(String text) {
        return toComponentStyled(text, extendedFlag != 0);
    }

    public static String toLegacyString(Component component) {
        return legacySerializer.serialize(component);
    }

    /**
     * Empty input returns Component.empty() without reaching either serializer.
     */
    public static TextComponent toComponentStyled(String text, boolean baseExtended) {
        if (!text.isEmpty()) {
            return (baseExtended ? extendedSerializer : legacySerializer).deserialize(text);
        }
        return Component.empty();
    }
}
