// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.nms.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/** Packet-level entity access for holograms; one implementation per server version, set by {@link #init}. */
public abstract class NMSEntity {
    private static NMSEntity instance;

    public static void init(NMSEntity entity) {
        instance = entity;
    }

    public static NMSEntity getInstance() {
        return instance;
    }

    public abstract float getEntityHeight(EntityType type);

    public abstract int getEntityTypeId(EntityType type);

    public abstract Object getPlayerConnection(Player player);

    /** The player's Netty channel pipeline. */
    public abstract Object getPipeline(Player player);

    public abstract boolean isInitialized();

    public abstract void sendPacket(Player player, Object packet);
}
