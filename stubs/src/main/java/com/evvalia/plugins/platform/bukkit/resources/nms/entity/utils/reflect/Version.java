// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect;

import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;

/** Server (NMS) versions, oldest first; the running one is read from the server. */
public enum Version {
    v1_9_R1, v1_9_R2, v1_10_R1, v1_11_R1, v1_12_R1, v1_13_R1, v1_13_R2, v1_14_R1, v1_15_R1, v1_16_R1,
    v1_16_R2, v1_16_R3, v1_20_R2;

    /** Minor version * 100 + release: the order of any NMS version, listed here or not. */
    private static int rank(String nms) {
        String[] parts = nms.substring(1).split("_");
        try {
            return Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2].substring(1));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The running server's rank: from its CraftBukkit package, else from its Bukkit version (release 1). */
    private static int current() {
        String nms = BukkitVersion.getNMSVersion();
        return nms.isEmpty() ? BukkitVersion.getCurrentVersion().getMinor() * 100 + 1 : rank(nms);
    }

    public static boolean afterOrEqual(int minor) {
        return current() / 100 >= minor;
    }

    public static boolean afterOrEqual(Version version) {
        return current() >= rank(version.name());
    }

    public static boolean before(int minor) {
        return current() / 100 < minor;
    }

    public static boolean beforeOrEqual(int minor) {
        return current() / 100 <= minor;
    }
}
