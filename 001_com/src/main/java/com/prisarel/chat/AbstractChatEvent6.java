/*
 * Defines a base Bukkit chat event with a shared static handler list exposed through
 * getHandlerList, plus a two-entry int table built from decoded string lengths and fixed
 * arithmetic.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.EventHandlerHolder;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class AbstractChatEvent6 extends Event {
    static int[] constants;
    static Object handlers;

   public AbstractChatEvent6(boolean async) {
      super(async);
   }

   public static HandlerList getHandlerList() {
      // The untyped handlers field is cast on every call, so it must hold a HandlerList or null.
      return (HandlerList)AbstractChatEvent6.handlers;
   }

   private static void initCodes() {
      AbstractChatEvent6.constants = new int[2];
      AbstractChatEvent6.constants[0] = PaddingHelperF.decodeShift949("\u03d5", (byte)84, 68).length();
      AbstractChatEvent6.constants[1] = (53 + 135 - 9 + 47 ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37 ^ -LengthProbeH.decodeHigh("\u04dc", (byte)84, 70).length());
   }

   public AbstractChatEvent6() {
   }
}
