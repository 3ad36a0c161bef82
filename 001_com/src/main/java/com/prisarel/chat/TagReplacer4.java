package com.prisarel.chat;

import com.prisarel.chat.api.v2.translator.GlobalTagOptions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * A TagReplacer receives a player as data source and returns a String as result. (Bukkit only)
 */
public interface TagReplacer4 {

  default GlobalTagOptions options() {
    return GlobalTagOptions.DEFAULT;
  }

  @Nonnull
  Plugin getOwner();

  @Nullable
  String replaceTag(Player player, String input);
}
