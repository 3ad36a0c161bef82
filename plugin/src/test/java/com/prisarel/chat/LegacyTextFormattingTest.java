package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.junit.jupiter.api.Test;

/**
 * Legacy chat text to components and back: section colour codes survive the round trip, the hex
 * form is read only when asked for, and empty text gives the empty component.
 */
class LegacyTextFormattingTest {

    @Test
    void legacyTextRoundTripsAndHexIsReadOnlyWhenAsked() {
        assertEquals("§cHi", ComponentFormatter.serialize(ComponentFormatter.deserialize("§cHi", false)));
        assertEquals(NamedTextColor.RED, ComponentFormatter.deserializeDefault("§cHi").color());

        String hex = "§x§1§2§3§4§5§6Hi";
        assertEquals(TextColor.color(0x123456), ComponentFormatter.deserialize(hex, true).color());

        assertSame(Component.empty(), ComponentFormatter.deserialize("", true));
    }
}
