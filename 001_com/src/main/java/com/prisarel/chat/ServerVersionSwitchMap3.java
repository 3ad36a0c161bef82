/*
 * Builds a lookup table that maps each ServerVersion constant, by its ordinal, to an int code
 * taken from ServerVersionSwitchMap4.versionCodes, so code in this package can switch on
 * switchMap[version.ordinal()]. The table is filled once, in the static initializer, when the
 * class is first used.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionSwitchMap3 {

    /**
     * Sized to the enum's length, so entries for versions not assigned below stay 0.
     */
    static int[] switchMap;
    private static int[] ordinals;

    static {
        // Runs before any read of versionCodes below.
        ServerVersionSwitchMap4.initVersionCodes();
        ServerVersionSwitchMap3.switchMap = new int[ServerVersion.values().length];
        // Each entry is guarded on its own: if a constant such as v1_11 is missing from the
        // ServerVersion loaded at runtime, NoSuchFieldError skips only that entry and the rest are
        // still filled.
        try {
            ServerVersionSwitchMap3.switchMap[ServerVersion.v1_11.ordinal()] = ServerVersionSwitchMap4.versionCodes[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ServerVersionSwitchMap3.switchMap[ServerVersion.v1_12.ordinal()] = ServerVersionSwitchMap4.versionCodes[1];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ServerVersionSwitchMap3.switchMap[ServerVersion.v1_13.ordinal()] = ServerVersionSwitchMap4.versionCodes[2];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ServerVersionSwitchMap3.switchMap[ServerVersion.v1_14.ordinal()] = ServerVersionSwitchMap4.versionCodes[3];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ServerVersionSwitchMap3.switchMap[ServerVersion.v1_15.ordinal()] = ServerVersionSwitchMap4.versionCodes[4];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ServerVersionSwitchMap3.switchMap[ServerVersion.v1_16.ordinal()] = ServerVersionSwitchMap4.versionCodes[5];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Indices into versionCodes run 0 through 6 in step with v1_11 through v1_17, so
            // versionCodes needs at least seven entries.
            ServerVersionSwitchMap3.switchMap[ServerVersion.v1_17.ordinal()] = ServerVersionSwitchMap4.versionCodes[6];
        } catch (NoSuchFieldError ignored) {
        }
    }
}
