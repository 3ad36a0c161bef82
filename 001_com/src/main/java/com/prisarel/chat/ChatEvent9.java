package com.prisarel.chat;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Base class for this package's Bukkit events. Subclasses share one static HandlerList, which both
 * getHandlers and the static getHandlerList return. callEvt fires the event through the server
 * plugin manager. It then returns a boolean taken from one of two precomputed indexes, chosen by
 * whether the event is Cancellable and was cancelled.
 */
public abstract class ChatEvent9 extends Event
{
  private static int[] eventIndexes;
  private static HandlerList handlers;
  
  private static void initEventIndexes()
  {
    eventIndexes = new int[2];
    eventIndexes[0] = TextDecoder.decode("\u03d5", (byte) 18, 68).length();
    eventIndexes[1] = (53 + 135 - 9 + 47 ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37
        ^ -TextUnmasker.decode("\u009f", (byte) 18, 65).length());
  }
  
  public ChatEvent9(boolean paramBoolean)
  {
    super(paramBoolean);
  }
  
  @Override
  public HandlerList getHandlers()
  {
    return handlers;
  }
  
  public static HandlerList getHandlerList()
  {
    return handlers;
  }
  
  /**
   * This is a synchronous dispatch through the plugin manager, so listeners have run before the
   * cancellation check reads their result.
   */
  public boolean callEvt()
  {
    Bukkit.getServer().getPluginManager().callEvent(this);
    if (((this instanceof Cancellable)) && (((Cancellable)this).isCancelled())) {
      return (eventIndexes[1] & 0x1) != 0;
    }
    return (eventIndexes[0] & 0x1) != 0;
  }
  
  /**
   * Fills eventIndexes when the class loads, before any callEvt can read it.
   */
  static
  {
    initEventIndexes();
    handlers = new HandlerList();
  }
}
