/*
 * Forwards packets to the proxied player held by the given sender, and only while that player is
 * connected.
 */
package com.prisarel.chat;

import net.md_5.bungee.protocol.DefinedPacket;

class PacketSender implements PacketSender2 {
   final ProxiedPlayerSender server;

@Override
   public void sendPacket(Object p, Object... packets) {
      // p is sent first, then the rest in order. Every argument must be a DefinedPacket or the
      // cast throws.
      if (server.player.isConnected()) {
         server.player.unsafe().sendPacket((DefinedPacket) p);
         for (Object packet : packets) {
            server.player.unsafe().sendPacket((DefinedPacket) packet);
         }
      }
   }

PacketSender(ProxiedPlayerSender server) {
      this.server = server;
   }
}
