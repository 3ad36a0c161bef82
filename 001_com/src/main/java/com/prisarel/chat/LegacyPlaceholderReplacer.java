package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface LegacyPlaceholderReplacer extends ChatModule {

    String replacePlaceholders(Player player, String string);
}
