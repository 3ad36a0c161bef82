package com.prisarel.chat;

import lombok.Generated;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class ProxyCommandSender implements MessageListener {
   private static int prefixLength = Integer.reverse(Integer.MIN_VALUE);
   private static int commandPrefix = 47 >>> 224 | 47 << -224;
   private static int minLength = Integer.reverse(1073741824);
   private final CommandSender sender;
   private static int firstIndex = Integer.reverse(0);
   private final ProxyServer proxy;

   public boolean hasPermission(String permission) {
      return this.sender.hasPermission(permission);
   }

   public void onMessage(String message) {
      // strip a leading slash before dispatching the command
      if (message.length() >= minLength && message.charAt(firstIndex) == commandPrefix) {
         message = message.substring(prefixLength);
      }

      this.proxy.getPluginManager().dispatchCommand(this.sender, message);
   }

   public void sendMessage(String message) {
      this.sender.sendMessage(TextComponent.fromLegacyText(message));
   }

   public String getName() {
      return this.sender.getName();
   }

   @Generated
   private ProxyCommandSender(ProxyServer proxy, CommandSender sender) {
      this.proxy = proxy;
      this.sender = sender;
   }

   public <T> T getTask() {
      return (T)this.sender;
   }

   public static ProxyCommandSender of(ProxyServer proxy, CommandSender sender) {
      return new ProxyCommandSender(proxy, sender);
   }
}
