package com.evvalia.core.utils.bukkit.resources.nms.entity;

/** Packet helpers shared by the NMS versions. */
public final class PacketHandlerCommon {

    private PacketHandlerCommon() {
    }

    /**
     * Target of a call the obfuscation put behind a condition that is always false (AltsCommand); it has
     * nothing to do.
     */
    public static void invoke() {
    }
}
