package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer2 extends MessageListener  {

    String replacePlaceholders(Player player, String original);

}
