/*
 * Forwards one or more packets to the wrapped connection's player, in argument order, but only
 * while that player is connected.
 */
package com.prisarel.chat;

import net.md_5.bungee.protocol.DefinedPacket;

class ConnectionPacketSender implements PacketSender {
   final Connection2 connection;
   private static int noOffset = (0 >>> 187) | (0 << ~187 + 1);

   @Override
   public void sendPacket(Object packet, Object... others) {
      // When the player is disconnected, every packet is silently dropped.
      if (this.connection.player.isConnected()) {
         this.connection.player.unsafe().sendPacket((DefinedPacket)packet);
         Object[] packets = others;
         int length = others.length;

         // noOffset is always zero, so each extra packet is sent; non-DefinedPacket objects fail
         // the cast.
         for(int index = noOffset; index < length; ++index) {
            Object other = packets[index];
            this.connection.player.unsafe().sendPacket((DefinedPacket)other);
         }
      }

   }

   ConnectionPacketSender(Connection2 connection) {
      this.connection = connection;
   }
}
