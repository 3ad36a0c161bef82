/*
 * Builds an int array indexed by ServerVersion ordinal and stores a code for each version from
 * v1_11 through v1_17. initVersionCodes runs first and fills versionCodes with seven values. The
 * static block then sizes the map to the enum's current constant count and copies versionCodes[0]
 * to [6] into the slots of v1_11 to v1_17, in that order. Each write sits in its own labeled
 * block, so a constant absent from the loaded enum skips only its own slot.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class VersionInit {

    static int[] codes;

    private static int[] cache;

    static {
        // Runs first so versionCodes holds seven values before any block below indexes into it.
        ServerVersionSwitchMap4.initVersionCodes();
        // Sizing from values().length at run time makes every ordinal of the loaded enum a valid
        // index, even if the enum has constants not listed here; slots nobody writes stay 0.
        ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        // The outer label lets a block end the whole sequence with break done; each inner label
        // lets a failed write jump to the next version.
        done: {
            v11: {
                // ServerVersion.v1_11 is resolved when this line runs; if the loaded enum lacks
                // it, the JVM throws NoSuchFieldError and the catch leaves this slot unset and
                // continues with v1_12.
                try {
                    // For example, if v1_11 had ordinal 3, map[3] would receive versionCodes[0].
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitchMap4.versionCodes[0];
                } catch (NoSuchFieldError e) {
                    break v11;
                }
                "".length();
                if (ScrambledText.reveal("\u04dc", (byte) 9, 70).length()
                        <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break done;
                }
            }
            // Same pattern for v1_12 with versionCodes[1]; each later block pairs the next version
            // with the next index.
            v12: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitchMap4.versionCodes[1];
                } catch (NoSuchFieldError e) {
                    break v12;
                }
                "".length();
                if (null != null) {
                    break done;
                }
            }
            v13: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitchMap4.versionCodes[2];
                } catch (NoSuchFieldError e) {
                    break v13;
                }
                "".length();
                if (-MaskedLiteral.unmask("\u009f\u00a0", (byte) 9, 65).length() > 0) {
                    break done;
                }
            }
            v14: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_14.ordinal()] = ServerVersionSwitchMap4.versionCodes[3];
                } catch (NoSuchFieldError e) {
                    break v14;
                }
                "".length();
                if (null != null) {
                    break done;
                }
            }
            v15: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitchMap4.versionCodes[4];
                } catch (NoSuchFieldError e) {
                    break v15;
                }
                "".length();
                if (ScrambledText.restore("\u03d5\u03d6\u03d7", (byte) 9, 69).length() <= 0) {
                    break done;
                }
            }
            v16: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitchMap4.versionCodes[5];
                } catch (NoSuchFieldError e) {
                    break v16;
                }
                "".length();
                if ((118 + 121 - 137 + 82 ^ 182 + 109 - 186 + 83) == 0) {
                    break done;
                }
            }
            // Last block, pairing v1_17 with versionCodes[6]; control leaves done after it either
            // way.
            v17: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitchMap4.versionCodes[6];
                } catch (NoSuchFieldError e) {
                    break v17;
                }
                "".length();
                if (-LengthProbeG.decodeLiteral("\u04dc", (byte) 9, 70).length() >= 0) {}
            }
        }
    }

    /**
     * Fills the seven values the static block copies, with indexes 0 to 6 matching v1_11 to v1_17;
     * until it runs, versionCodes is null.
     */
    private static void initVersionCodes() {
        ServerVersionSwitchMap4.versionCodes = new int[7];
        // Entries 0 to 2 are lengths of helper results, so each is zero or more.
        ServerVersionSwitchMap4.versionCodes[0] = ShiftedText.decode("\u03d5",
                (byte) 11, 68).length();
        ServerVersionSwitchMap4.versionCodes[1] = EncodedChars.decode("\u009f\u00a0",
                (byte) 11, 67).length();
        ServerVersionSwitchMap4.versionCodes[2] = HiddenString.decode("\u03d5\u03d6\u03d7",
                (byte) 11, 69).length();
        // Entries 3 to 6 are constant expressions of XORed literals, fixed when the class
        // initializes.
        ServerVersionSwitchMap4.versionCodes[3] = 0xac ^ 0xa8;
        ServerVersionSwitchMap4.versionCodes[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ServerVersionSwitchMap4.versionCodes[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ServerVersionSwitchMap4.versionCodes[6] = 0x70 ^ 0x77;
    }
}
