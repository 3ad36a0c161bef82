package com.prisarel.chat;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class BukkitChatEvent extends Event {
    private static HandlerList handlers;
    private static int[] constants;

    public BukkitChatEvent(boolean async) {
        super(async);
    }

    public BukkitChatEvent() {
    }

    static {
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.initConstants();
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.handlers = new HandlerList();
    }

    /**
     * Bukkit looks up this static method by reflection to register handlers.
     */
    public static HandlerList getHandlerList() {
        return com.prisarel.chat.ncore.bukkit.events.BaseEvent.handlers;
    }

    /**
     * Nothing in the shown class calls this, so constants stays unset until it is called.
     */
    private static void initFlags() {
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.constants = new int[2];
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.constants[0] = StringDecoderA.decode("\u04dc", (byte) 115, 71).length();
        com.prisarel.chat.ncore.bukkit.events.BaseEvent.constants[1] = (0x35 + 0x87 - 0x9 + 0x2f ^ 0x2a + 0x90 - 0x3c + 0x45) & (0x5a + 0xf - -0x21 + 0x3 ^ 0x7a + 0x8f - 0x82 + 0x25 ^ -AltStringDecoder.decodeAscii("\u009f", (byte) 115, 67).length());
    }
}
