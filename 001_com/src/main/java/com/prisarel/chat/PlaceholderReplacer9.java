package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer9 extends TagReplacerBase {
   String[] getTags();

   String replaceTag(Player player, String text);
}
