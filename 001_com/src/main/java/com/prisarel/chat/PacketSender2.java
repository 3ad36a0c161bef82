package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.reflection.Reflection;

import org.bukkit.entity.Player;

class PacketSender2 implements MessageSender3 {
   final PlayerChatSession handler;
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

   PacketSender2(PlayerChatSession session) {
      this.handler = session;
   }

   @Override
   public void send(Object packet, Object... extraPackets) {
      this.handler.getPlayer().ifPresent(player -> this.sendToPlayer(packet, extraPackets, player));
   }
}
