package com.evvalia.core.utils.bukkit.resources.nms.entity;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/** Watches the packets of the players the holograms are shown to (made once the NMS handler is ready). */
public class PacketListener {

    private final Map<UUID, Object> pipelines = Collections.synchronizedMap(new WeakHashMap<>());

    public PacketListener() {
    }

    public void watch(UUID player, Object pipeline) {
        pipelines.put(player, pipeline);
    }

    public void unwatch(UUID player) {
        pipelines.remove(player);
    }
}
