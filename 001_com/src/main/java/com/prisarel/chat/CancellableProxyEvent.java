/*
 * Fires an event through the BungeeCord proxy's plugin manager and turns the outcome into a
 * boolean. The answer comes from a two-slot static flag table, which the static initializer fills
 * once before any call.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ProxyEventBase;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class CancellableProxyEvent extends Event {

  /**
   * Slot 0 supplies the result for an event that was not cancelled and slot 1 the result for a
   * cancelled one. Only the low bit of each slot is read.
   */
  private static int[] flags;

  static {
    CancellableProxyEvent.initFlags();
  }

  public boolean callEvt() {
    ProxyServer.getInstance().getPluginManager().callEvent(this);
    // Only subclasses that also implement Cancellable can take this branch; for any other event
    // the cancelled check is simply false.
    if (this instanceof Cancellable ? ((Cancellable) this).isCancelled() : false) {
      return (CancellableProxyEvent.flags[1] & 1) == 1;
    }
    int notCancelledFlag = CancellableProxyEvent.flags[0];
    // When this computed mask is positive, the result comes from the expression below instead of
    // slot 0.
    if (((0xc9 ^ 0xaa ^ (0x58 ^ 0xb))
            & (55 + 85 - 104 + 97 ^ 39 + 168 - 135 + 109
                ^ -LengthProbeE2.decodeMid("", (byte) 78, 69).length()))
        > 0) {
      return ((0x25 ^ 0x6d ^ PaddingCodec.decodeHigh("", (byte) 78, 70).length())
              & (170 + 96 - 208 + 140 ^ 84 + 16 - 72 + 112
                  ^ -LengthProbeH.decodeMidAlt("", (byte) 78, 68).length())
              & 1)
          != 0;
    }
    return (notCancelledFlag & 1) == 1;
  }

  private static void initFlags() {

    CancellableProxyEvent.flags = new int[2];
    CancellableProxyEvent.flags[0] =
        MarkerCodec.decodeShift949Alt("", (byte) 45, 69).length();
    CancellableProxyEvent.flags[1] =
        ((0x75
            ^ 0x17 ^ (0xf3 ^ 0x89))
            & (148 + 26 - 74 + 83 ^ 28 + 168 - 38 + 17
            ^ -LengthProbeH.decodeMidAlt("", (byte) 45, 68).length()));
  }
}
