/*
 * Picks one ChatBridge at class initialization, trying PrimaryChatImpl, then
 * ReflectiveTitleSender, then NoOpPlayerHandler, and getProvider always returns that instance.
 */
package com.prisarel.chat;

public class ImplLocator {

   private static ChatBridge provider;

   static {
      ChatBridge impl;
      try {
         impl = new PrimaryChatImpl();
      } catch (Throwable t) {
         try {
            impl = new ReflectiveTitleSender();
         } catch (Throwable t2) {
            impl = new NoOpPlayerHandler();
         }
      }
      provider = impl;
   }

   static ChatBridge getProvider() {
      return provider;
   }
}
