/*
 * Base for custom Bukkit events that share one handler list across all subclasses and can fire
 * themselves through callEvt. The static initializer fills a two-entry constant table before
 * creating that list.
 */
package com.prisarel.chat;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class BaseChatEvent3 extends Event {

  private static int[] constants;
  /**
   * Static and shared, so listeners registered for any subclass are held in this one list.
   */
  private static HandlerList handlers;

  static {
    initConstants();
    handlers = new HandlerList();
  }

  public BaseChatEvent3() {
    super();
  }

  public BaseChatEvent3(boolean async) {
    super(async);
  }

  /**
   * Bukkit looks up this static method by reflection when listeners register, so it must stay
   * public and static.
   */
  public static HandlerList getHandlerList() {
    return handlers;
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  /**
   * Dispatches synchronously through the plugin manager, then picks constants[1] for a Cancellable
   * event left cancelled and constants[0] otherwise, returning the chosen entry's lowest bit.
   */
  public boolean callEvt() {
    Bukkit.getServer().getPluginManager().callEvent(this);
    int result;
    if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
      result = constants[1];
    } else {
      result = constants[0];
      "".length();
      if (-EventStringDecoder.decode("", (byte) 52, 71).length()
          >= ((0xc6 ^ 0x83) & ~(0x78 ^ 0x3d))) {
        return ((0x94 ^ 0xa2) & ~(0x8e ^ 0xb8) & 1) != 0;
      }
    }
    return (result & 1) != 0;
  }

  private static void initConstants() {
    constants = new int[2];
    constants[0] = LegacyChatStringDecoder.decodeShift127Alt("",
                                                       (byte) 11,
                                                       65)
        .length();
    constants[1]
        = (53
               + 135
               - 9
               + 47
           ^ 42
                 + 144
                 - 60
                 + 69)
        & (90
               + 15
               - -33
               + 3
           ^ 122
                 + 143
                 - 130
                 + 37
           ^ -AltStringDecoder.decodeAsciiAlt("",
                                              (byte) 11,
                                              65)
               .length());
  }
}
