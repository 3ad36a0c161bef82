/*
 * Defines a base Bukkit chat event that fires itself through the plugin manager and turns the
 * outcome into a boolean taken from a two-entry constants table. The static initializer runs
 * initConstants so that table is filled before any callEvt reads it, then creates the shared
 * HandlerList.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.EventHandlerHolder;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class ChatEvent11 extends Event {
    static int[] constants;
    static Object handlers;

   private static HandlerList handlerList;
   private static int[] flagValues;

   public ChatEvent11(boolean async) {
      super(async);
   }

   @Override
   public HandlerList getHandlers() {
      return (HandlerList) ChatEvent11.handlers;
   }

   /**
    * Listeners run inside callEvent, so the cancelled state is read afterward to choose
    * constants[1] over constants[0].
    */
   public boolean callEvt() {
      Bukkit.getServer().getPluginManager().callEvent(this);
      int flags;
      if (this instanceof Cancellable && ((Cancellable)this).isCancelled()) {
         flags = ChatEvent11.constants[1];
      } else {
         flags = ChatEvent11.constants[0];
         "".length();
         if (-LengthProbeD2.decodeShift949("\u03d5", (byte)55, 69).length() >= ((0xc6 ^ 0x83) & ~(0x78 ^ 0x3d))) {
            return ((0x94 ^ 0xa2) & ~(0x8e ^ 0xb8) & 1) != 0;
         }
      }

      return (flags & 1) != 0;
   }

   private static void initConstants() {
      ChatEvent11.constants = new int[2];
      ChatEvent11.constants[0] = LengthProbeJ.unshiftBy127("\u009f", (byte)20, 65).length();
      // Addition binds tighter than XOR, and XOR tighter than AND, so the sums fold first and this
      // reduces to 33 & (33 ^ -n), where n is the decoded length.
      ChatEvent11.constants[1] = (53 + 135 - 9 + 47 ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37 ^ -ByteLengthHelper.decodeShift949Alt("\u03d5", (byte)20, 68).length());
   }

   // the shared handler list and result flags are kept in EventHandlerHolder
   static {
      ChatEvent11.initConstants();
      ChatEvent11.handlers = new HandlerList();
   }
}
