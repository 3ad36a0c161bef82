package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface ChatFormatter extends Named {
    
    String format(Player player, String data);
    
}
