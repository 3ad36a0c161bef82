/*
 * Contract for a plugin-owned tag replacer: replaceTag maps a player and text to a replacement or
 * null, and options() defaults to GlobalTagOptions.WO.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.v2.translator.GlobalTagOptions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface TagReplacer13 {

  default GlobalTagOptions options() {
    return GlobalTagOptions.WO;
  }

  @Nonnull
  Plugin getOwner();

  @Nullable
  String replaceTag(Player player, String s);
}
