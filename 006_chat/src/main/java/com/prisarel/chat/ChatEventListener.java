package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface ChatEventListener {
  void sendFormatted(Player player, String text, String detail, int first, int second, int third);
  
  void sendNotice(Player player);
  
  /**
   * Does not build an instance; it returns whatever MessengerProvider.getInstance supplies.
   */
  static ChatEventListener getInstance() {
    return MessengerProvider.getInstance();
  }
}
