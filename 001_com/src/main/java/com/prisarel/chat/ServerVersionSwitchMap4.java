/*
 * Builds a lookup array, indexed by ServerVersion ordinal, that gives the seven versions from
 * v1_11 to v1_17 a case number each. initVersionCodes must run before the fill, because each entry
 * copies the versionCodes value at the matching position. The static block calls it first, then
 * writes each version's entry in its own labelled block. Versions not named here keep the default
 * 0 in the array.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionSwitchMap4 {

    /**
     * Seven case numbers, one per version, from v1_11 at index 0 to v1_17 at index 6.
     */
    static int[] versionCodes;
    /**
     * Final, so it is assigned once, in the static block; its length equals the number of
     * ServerVersion constants.
     */
    static final int[] $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion;

    static void initVersionCodes() {
        // Replaces any previous array; calling this again after class initialisation changes
        // versionCodes but not the lookup array already filled from it.
        versionCodes = new int[7];
        versionCodes[0] = StringDecoderA.unmask("\u03d5", (byte) 89, 69).length();
        versionCodes[1] = StringDecoderA.unscramble("\u03d5\u03d6", (byte) 89, 68).length();
        versionCodes[2] = StringDecoder11.unmask("\u03d5\u03d6\u03d7", (byte) 89, 69).length();
        // 0xac XOR 0xa8 = 0x04, giving case 4 for v1_14.
        versionCodes[3] = 0xac ^ 0xa8;
        // 0x79 XOR 0x2f = 0x56 and 0xd2 XOR 0x81 = 0x53; 0x56 XOR 0x53 = 5, giving case 5 for
        // v1_15.
        versionCodes[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        // 0x62 XOR 0x0e = 0x6c and 0xff XOR 0x95 = 0x6a; their XOR is 6, giving case 6 for v1_16.
        versionCodes[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        // 0x70 XOR 0x77 = 7, giving case 7 for v1_17.
        versionCodes[6] = 0x70 ^ 0x77;
    }

    // Maps each server version to its switch case index.
    static {
        initVersionCodes();
        $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        fill: {
            v1_11: {
                // If a version constant is missing from the linked ServerVersion at runtime,
                // NoSuchFieldError skips only that entry, and the next labelled block still runs.
                try {
                    $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitchMap4.versionCodes[0];
                } catch (NoSuchFieldError e) {
                    break v1_11;
                }
                "".length();
                if (SaltedDecoder.unscramble("\u03d5", (byte) 59, 68).length()
                        <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break fill;
                }
            }
            v1_12: {
                try {
                    $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitchMap4.versionCodes[1];
                } catch (NoSuchFieldError e) {
                    break v1_12;
                }
                "".length();
                if (null != null) {
                    break fill;
                }
            }
            v1_13: {
                try {
                    $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitchMap4.versionCodes[2];
                } catch (NoSuchFieldError e) {
                    break v1_13;
                }
                "".length();
                if (-OffsetDecoder.unmask("\u03d5\u03d6", (byte) 59, 69).length() > 0) {
                    break fill;
                }
            }
            v1_14: {
                try {
                    $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_14.ordinal()] = ServerVersionSwitchMap4.versionCodes[3];
                } catch (NoSuchFieldError e) {
                    break v1_14;
                }
                "".length();
                if (null != null) {
                    break fill;
                }
            }
            v1_15: {
                try {
                    $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitchMap4.versionCodes[4];
                } catch (NoSuchFieldError e) {
                    break v1_15;
                }
                "".length();
                if (ShiftDecoder.unmask("\u03d5\u03d6\u03d7", (byte) 59, 69)
                        .length() <= 0) {
                    break fill;
                }
            }
            v1_16: {
                try {
                    $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitchMap4.versionCodes[5];
                } catch (NoSuchFieldError e) {
                    break v1_16;
                }
                "".length();
                if ((118 + 121 - 137 + 82 ^ 182 + 109 - 186 + 83) == 0) {
                    break fill;
                }
            }
            v1_17: {
                try {
                    $SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitchMap4.versionCodes[6];
                } catch (NoSuchFieldError e) {
                    break v1_17;
                }
                "".length();
                if (-RotateDecoder.restore("\u04dc", (byte) 59, 71).length()
                        >= 0) {}
            }
        }
    }
}
