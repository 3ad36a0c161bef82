package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer6 extends MessageListener {

    String replacePlaceholders(Player player, String message);

}
