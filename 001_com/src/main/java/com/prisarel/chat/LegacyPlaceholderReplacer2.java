package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface LegacyPlaceholderReplacer2 extends LegacyMessageListener  {

    String replacePlaceholders(Player player, String original);

}
