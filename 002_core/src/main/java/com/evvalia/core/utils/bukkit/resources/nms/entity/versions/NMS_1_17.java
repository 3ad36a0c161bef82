package com.evvalia.core.utils.bukkit.resources.nms.entity.versions;

import com.evvalia.core.utils.bukkit.resources.nms.entity.AbstractNmsEntity;

/** The NMS entity handler chosen for the server version (AbstractNmsEntity.init); the shared code does the work. */
public class NMS_1_17 extends AbstractNmsEntity {
}
