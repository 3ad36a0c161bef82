package com.prisarel.chat;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

public interface ChatTarget extends CommandSender2 {
   PacketSender2 getSession();

   void deliver(Object message);

   void sendRaw(String message);

   void sendPluginMessage(PluginWrapper<?> wrapper, ChannelType2 type, Object payload, byte[] data);

   @Nullable
   InetSocketAddress getRemoteAddress();

   String getName2();

   UUID getUniqueId();

   void sendTitle(String prefix, String suffix, int length, int offset, int allignment);

   void setDisplayName(String displayName);

   void setTitle(String title);

   void setLocale(String chatLocale);

   default String getHostAddress2() {
      return this.requireRemoteAddress().getAddress().getHostAddress();
   }

   default InetSocketAddress requireRemoteAddress() {
      InetSocketAddress address = this.getRemoteAddress();
      if (address == null) {
         throw new IllegalArgumentException(StringDecoder13Helper.A("", (byte)90, 65) + this);
      } else {
         return address;
      }
   }

   CompletableFuture<Void> sendAsync(String message);

   int getProtocolVersion();

   @Override
   default void sendMessage(String message) {
      this.deliver(message);
   }

   boolean isConnected();

   @Override
   <T> T unwrap();

   String getLocale2();

   void disconnect();
}
