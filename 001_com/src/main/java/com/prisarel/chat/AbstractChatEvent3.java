/*
 * Base for Bukkit events that fire themselves and report a result. callEvt hands the event to the
 * server's plugin manager, then picks one of two flag words set up once in the static block. Which
 * word it picks depends on whether the event is Cancellable and cancelled, and the result is that
 * word's low bit. One handler list is shared by every subclass.
 */
package com.prisarel.chat;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class AbstractChatEvent3 extends Event {

    private static HandlerList handlers;
    private static int[] resultFlags;
    static {
        resultFlags = new int[2];
        resultFlags[0] = LengthProbeH.decodeField("", (byte) 20, 70).length();
        resultFlags[1] = (53 + 135 - 9 + 47 ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37
                ^ -LengthProbeD2.decodeField("", (byte) 20, 70).length());
        handlers = new HandlerList();
    }

    /**
     * The flag goes to Bukkit's Event constructor, which treats true as marking the event
     * asynchronous.
     */
    public AbstractChatEvent3(boolean requireMainThread) {
        super(requireMainThread);
    }

    public AbstractChatEvent3() {
    }

    public boolean callEvt() {
        int st;
        Bukkit.getServer().getPluginManager().callEvent(this);
        // Only subclasses that implement Cancellable can reach this branch.
        if (this instanceof Cancellable cancellable && cancellable.isCancelled()) {
            st = resultFlags[1];
        } else {
            st = resultFlags[0];
            // This extra check can end the branch early with a constant result, skipping
            // resultFlags[0].
            if (-IndexDecoder.decodeField("", (byte) 93, 70).length() >= ((0xc6 ^ 0x83) & ~(0x78 ^ 0x3d))) {
                return ((0x94 ^ 0xa2) & ~(0x8e ^ 0xb8) & 1) != 0;
            }
        }

        return (st & 0x1) != 0;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
