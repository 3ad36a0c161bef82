/*
 * Builds, once at class load, an array indexed by ServerVersion ordinal that holds the switch case
 * number for each version. The static initializer first fills ordinals through initVersionMap,
 * then copies each entry into versionCodes at its constant's slot. Versions missing from the
 * loaded enum throw NoSuchFieldError and keep slot value zero.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

// Maps ServerVersion ordinals to the case numbers of a switch over the version
class ServerVersionMap {

    /**
     * Indexed by ServerVersion.ordinal(); unmapped slots stay 0, so a switch on them reaches only
     * its default branch.
     */
    static int[] versionCodes;
    private static int[] ordinals;

    static {
        // Must run before the copies below, which all read ordinals.
        initVersionMap();
        versionCodes = new int[ServerVersion.values().length];
        // Breaking out of this labelled block skips every remaining assignment.
        mapping:
        {
            v1_11:
            {
                try {
                    versionCodes[ServerVersion.v1_11.ordinal()] = ordinals[0];
                } catch (NoSuchFieldError e) {
                    break v1_11;
                }
                // The mask works out to 0x33 & ~0x33 = 0, so this stops all later mappings only
                // when the decoded length is zero.
                if (LiteralDecoder.decode("\u03d5", (byte) 14, 68).length()
                        <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break mapping;
                }
            }
            // constants missing from the loaded ServerVersion are skipped
            try {
                versionCodes[ServerVersion.v1_12.ordinal()] = ordinals[1];
            } catch (NoSuchFieldError ignored) {
            }
            try {
                versionCodes[ServerVersion.v1_13.ordinal()] = ordinals[2];
            } catch (NoSuchFieldError ignored) {
            }
            try {
                versionCodes[ServerVersion.v1_14.ordinal()] = ordinals[3];
            } catch (NoSuchFieldError ignored) {
            }
            v1_15:
            {
                try {
                    versionCodes[ServerVersion.v1_15.ordinal()] = ordinals[4];
                } catch (NoSuchFieldError e) {
                    break v1_15;
                }
                // Same zero-length check as for v1_11.
                if (GlyphDecoder.decode("\u04dc\u04dd\u04de", (byte) 14, 70).length() <= 0) {
                    break mapping;
                }
            }
            try {
                versionCodes[ServerVersion.v1_16.ordinal()] = ordinals[5];
            } catch (NoSuchFieldError ignored) {
            }
            try {
                versionCodes[ServerVersion.v1_17.ordinal()] = ordinals[6];
            } catch (NoSuchFieldError ignored) {
            }
        }
    }

    private static void initVersionMap() {
        ordinals = new int[7];
        // The first three case numbers come from decoded string lengths.
        ordinals[0] = ChatStringCodec.decodeFixed71("\u03d5", (byte) 48, 69).length();
        ordinals[1] = LegacyStringDecoder6.decodeShift949Alt("\u009f\u00a0", (byte) 48, 67).length();
        ordinals[2] = StringDecoder20.decodeShift128("\u04dc\u04dd\u04de", (byte) 48, 71).length();
        // 0xac ^ 0xa8 = 4; the next three lines give 5, 6 and 7.
        ordinals[3] = 0xac ^ 0xa8;
        ordinals[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ordinals[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ordinals[6] = 0x70 ^ 0x77;
    }
}
