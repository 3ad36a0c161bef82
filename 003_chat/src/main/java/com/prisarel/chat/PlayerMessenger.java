/*
 * Sends text to a player; sendEmpty sends an empty string, and getInstance returns
 * MessageSenderHolder's sender.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlayerMessenger {
   void send(Player player, String message);

   default void sendEmpty(Player player) {
      this.send(player, "");
   }

   static PlayerMessenger getInstance() {
      return MessageSenderHolder.getSender();
   }
}
