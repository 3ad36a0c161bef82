package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.reflection.Reflection;

import org.bukkit.entity.Player;

class LegacyPacketSender2 implements MessageSender3 {
   final LegacyPlayerChatSession handler;
   static int[] indices;

   static {
      initIndices();
   }

   private void sendToPlayer(Object packet, Object[] extraPackets, Player player) {
      Reflection.sendPacket(player, packet);
      Object[] packets = extraPackets;
      int length = extraPackets.length;

      for (int i = indices[0]; i < length; i++) {
         Object extra = packets[i];
         this.send(extra, new Object[indices[0]]);
      }
   }

   static void initIndices() {
      indices = new int[1];
      indices[0] = (100 ^ 114) & ~(95 ^ 73);
   }

   LegacyPacketSender2(LegacyPlayerChatSession session) {
      this.handler = session;
   }

   @Override
   public void send(Object packet, Object... extraPackets) {
      this.handler.findPlayer().ifPresent(player -> this.sendToPlayer(packet, extraPackets, player));
   }
}
