/*
 * A BungeeCord event base whose callEvt dispatches the event through the proxy plugin manager and
 * then reports whether it survived the listeners. The answer is the low bit of one of two static
 * flags, chosen by the cancelled state and set once when the class loads.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class CancellableChatEvent2 extends Event {
  static int[] flags;

  // Fires the event and returns false when a listener cancelled it.
  public boolean callEvt() {
    ProxyServer.getInstance().getPluginManager().callEvent(this);
    // Only subclasses that also implement Cancellable can select flags[1]; any other subclass
    // always reads flags[0].
    return ((this instanceof Cancellable && ((Cancellable)this).isCancelled() ? flags[1] : flags[0]) & 1) != 0;
  }
  static {
    initFlags();
  }

  private static void initFlags() {
    flags = new int[2];
    flags[0] = LengthProbeD.decodeShift127("\u009f",(byte)0x35,0x43).length();
    flags[1] = (0x75 ^ 0x17 ^ (0xf3 ^ 0x89)) & (148 + 26 - 74 + 83 ^ 28 + 168 - 38 + 17 ^ -LengthProbeE2.decodeAsciiAlt("\u009f",(byte)0x35,0x41).length());
  }

}
