/*
 * Builds a table from ServerVersion ordinal to a switch index. The static block first fills
 * switchIndexes. It then sizes versionIndexes to the enum and copies one entry for each version
 * from v1_11 to v1_17. Any other version keeps the default 0.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class VersionSwitchMap2 {

    /**
     * Indexed by ServerVersion.ordinal() and package-private, so other classes in this package can
     * read it directly.
     */
    static int[] versionIndexes;
    private static int[] switchIndexes;

    static {
        // This must run first, because each assignment below reads switchIndexes.
        initSwitchIndexes();
        // Sized from the enum at run time, so every ordinal of the loaded enum is a valid index.
        versionIndexes = new int[ServerVersion.values().length];
        // versions missing from the running ServerVersion enum are skipped
        try {
            versionIndexes[ServerVersion.v1_11.ordinal()] = switchIndexes[0];
        } catch (NoSuchFieldError e) {
        }
        try {
            versionIndexes[ServerVersion.v1_12.ordinal()] = switchIndexes[1];
        } catch (NoSuchFieldError e) {
        }
        try {
            versionIndexes[ServerVersion.v1_13.ordinal()] = switchIndexes[2];
        } catch (NoSuchFieldError e) {
        }
        try {
            versionIndexes[ServerVersion.v1_14.ordinal()] = switchIndexes[3];
        } catch (NoSuchFieldError e) {
        }
        try {
            versionIndexes[ServerVersion.v1_15.ordinal()] = switchIndexes[4];
        } catch (NoSuchFieldError e) {
        }
        try {
            versionIndexes[ServerVersion.v1_16.ordinal()] = switchIndexes[5];
        } catch (NoSuchFieldError e) {
        }
        try {
            versionIndexes[ServerVersion.v1_17.ordinal()] = switchIndexes[6];
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * There are seven entries, in order for v1_11 through v1_17, matching the positions the static
     * block reads.
     */
    private static void initSwitchIndexes() {
        switchIndexes = new int[7];
        switchIndexes[0] = StringDecoder7.decodeNarrowAlt("\u03d5", (byte) 54, 69).length();
        switchIndexes[1] = StringDecoder82.decode("\u009f\u00a0", (byte) 54, 67).length();
        switchIndexes[2] = StringDecoder7.decodeNarrowAlt("\u03d5\u03d6\u03d7", (byte) 54, 69).length();
        switchIndexes[3] = 0xac ^ 0xa8;
        switchIndexes[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        switchIndexes[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        switchIndexes[6] = 0x70 ^ 0x77;
    }
}
