package com.prisarel.chat;

import com.prisarel.chat.api.v2.translator.GlobalTagOptions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Implementations rewrite tags in a player's text and report which plugin owns them.
 */
public interface TagReplacer10 {

  /**
   * Replace method.
   *
   * @param player the player
   * @param text the text
   * @return the replaced text
   */
  @Nullable
  String replaceTag(Player player, String text);

  /**
   * Returns the {@link Plugin owner} of the TagReplacer.
   *
   * @return plugin instance
   */
  @Nonnull
  Plugin getOwner();

  /**
   * Options and behaviour for the (global) TagReplacer.
   *
   * @return global tag options instance.
   */
  default GlobalTagOptions options() {
    // Implementations that don't override this share the one DEFAULT options instance.
    return GlobalTagOptions.DEFAULT;
  }
}
