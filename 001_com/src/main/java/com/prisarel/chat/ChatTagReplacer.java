/*
 * Contract for a plugin-owned handler that may replace a chat tag per player.
 */
package com.prisarel.chat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface ChatTagReplacer {

  @Nullable
  String replaceTag(Player player, String str);

  @Nonnull
  Plugin getOwner();
}
