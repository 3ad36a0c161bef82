package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer6 extends LegacyMessageListener {

    String replacePlaceholders(Player player, String message);

}
