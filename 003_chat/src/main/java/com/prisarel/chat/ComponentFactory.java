package com.prisarel.chat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ComponentFactory {

  private static int hexEnabled = 0 >>> 11 | 0 << -11;

  private static final LegacyComponentSerializer plainSerializer = LegacyComponentSerializer.legacySection();
  private static final LegacyComponentSerializer hexUrlSerializer = LegacyComponentSerializer.legacySection()
    .toBuilder()
    .hexColors()
    .extractUrls()
    .build();

  public static TextComponent fromLegacy(String legacyText) {
    return fromLegacy(legacyText, hexEnabled != 0);
  }

  public static TextComponent fromLegacy(String legacyText, boolean hexEnabled) {
    return !legacyText.isEmpty()
            ?
            (hexEnabled ? hexUrlSerializer : plainSerializer).deserialize(legacyText)
            :
            Component.empty();
  }

  public static String toLegacy(Component component) {
    return plainSerializer.serialize(component);
  }
}
