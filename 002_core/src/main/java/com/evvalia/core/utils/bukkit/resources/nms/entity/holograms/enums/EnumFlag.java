package com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.enums;

/** The flags a hologram object may carry (FlagHolder); no flag is named by the code in the build. */
public enum EnumFlag {
}
