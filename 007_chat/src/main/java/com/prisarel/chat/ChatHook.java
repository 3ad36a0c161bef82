package com.prisarel.chat;

import org.bukkit.entity.Player;

/**
 * Message listener that can also substitute per-player placeholders in chat text.
 */
public interface ChatHook extends MessageListener {
  /**
   * Replaces the placeholders in {@code msg} for the given player.
   *
   * @param player Target player to evaluate.
   * @param msg Input message with placeholders.
   * @return Transformed message with the placeholders replaced.
   */
  String replacePlaceholders(Player player, String msg);

}
