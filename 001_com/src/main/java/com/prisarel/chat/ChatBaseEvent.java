/*
 * Serves as a base Bukkit chat event that fires itself and reports the outcome as a boolean. The
 * static initializer fills the constants table that callEvt reads, then creates the shared
 * HandlerList that both handler accessors return.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.EventHandlerHolder;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class ChatBaseEvent extends Event {
    static int[] constants;
    static Object handlers;

   private static int[] flagValues;
   private static HandlerList handlerList;

   public ChatBaseEvent(boolean async) {
      super(async);
   }

   public ChatBaseEvent() {
   }

   public static HandlerList getHandlerList() {
      return (HandlerList) ChatBaseEvent.handlers;
   }

   @Override
   public HandlerList getHandlers() {
      return (HandlerList) ChatBaseEvent.handlers;
   }

   /**
    * Returns the low bit of constants[1] when a Cancellable subclass was cancelled by a listener,
    * otherwise the low bit of constants[0].
    */
   public boolean callEvt() {
      Bukkit.getServer().getPluginManager().callEvent(this);
      int flags;
      if (this instanceof Cancellable && ((Cancellable)this).isCancelled()) {
         flags = ChatBaseEvent.constants[1];
      } else {
         flags = ChatBaseEvent.constants[0];
         "".length();
         // The right side works out to 0, so this early false return is taken only when the
         // decoded string is empty.
         if (-PaddingHelperK.decodeMidAlt("\u03d5", (byte)40, 68).length() >= ((0xc6 ^ 0x83) & ~(0x78 ^ 0x3d))) {
            return ((0x94 ^ 0xa2) & ~(0x8e ^ 0xb8) & 1) != 0;
         }
      }

      return (flags & 1) != 0;
   }

   // the shared handler list and result flags are kept in EventHandlerHolder
   static {
      ChatBaseEvent.initConstants();
      ChatBaseEvent.handlers = new HandlerList();
   }
}
