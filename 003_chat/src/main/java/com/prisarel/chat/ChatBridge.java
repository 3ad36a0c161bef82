package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface ChatBridge {
   void clearChat(Player player);

   void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut);

   static ChatBridge getInstance() {
      return ImplLocator.getProvider();
   }
}
