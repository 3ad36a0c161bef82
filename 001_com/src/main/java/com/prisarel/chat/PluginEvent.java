/*
 * Base for the plugin's Bukkit events, sharing one HandlerList kept in BaseEvent. callEvt fires an
 * event and maps its cancelled state through the two BaseEvent.constants that the static
 * initializer fills.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.BaseEvent;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class PluginEvent extends Event {
    static {
        BaseEvent.initConstants();
        BaseEvent.handlerList = new HandlerList();
    }

    private static void initConstants() {
        BaseEvent.constants = new int[2];
        BaseEvent.constants[0] = StringDecoderE.decodeShort("\u009f",
                (byte) 85, 65).length();
        BaseEvent.constants[1] = (53
                + 135 - 9 + 47 ^ 42 + 144 - 60 + 69) & (90 + 15 - -33 + 3 ^ 122 + 143 - 130 + 37
                ^ -MaskDecoder.decode("\u04dc", (byte) 85, 70).length());
    }

    public PluginEvent() {
    }

    // Fires the event and reports whether it was cancelled.
    public boolean callEvt() {
        Bukkit.getServer().getPluginManager().callEvent(this);
        int result;
        // Only events implementing Cancellable can report cancellation; all others take
        // constants[0].
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            result = BaseEvent.constants[1];
        } else {
            result = BaseEvent.constants[0];
            "".length();
            if (-CancelProbeDecoder.decode("\u009f", (byte) 85, 65).length()
                    >= ((0xc6 ^ 0x83) & ~(0x78 ^ 0x3d))) {
                // 0x94 ^ 0xa2 and 0x8e ^ 0xb8 are both 0x36, so the mask is 0 and this returns
                // false.
                return ((0x94 ^ 0xa2) & ~(0x8e ^ 0xb8) & 1) != 0;
            }
        }
        // Only the low bit of the chosen constant decides the answer.
        return (result & 1) != 0;
    }

    public PluginEvent(boolean async) {
        super(async);
    }

    @Override
    public HandlerList getHandlers() {
        // Must return the same list as getHandlerList, which Bukkit uses to register listeners for
        // this event type.
        return BaseEvent.handlerList;
    }

    public static HandlerList getHandlerList() {
        return BaseEvent.handlerList;
    }

}
