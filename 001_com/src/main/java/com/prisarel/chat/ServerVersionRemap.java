/*
 * Builds a lookup array on ServerVersionSwitchMap4, indexed by ServerVersion ordinal, that maps
 * the versions v1_11 through v1_17 to integer codes. initVersionCodes fills versionCodes first.
 * The static initializer then writes versionCodes[i] into the ordinal slot of the i-th version, in
 * ascending version order. Each write sits in its own labelled block, so a version constant absent
 * from the runtime enum drops only its own slot.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionRemap {
    // Fills the ServerVersion ordinal lookup table; each entry is skipped when the constant is missing at runtime.
    static {
        ServerVersionSwitchMap4.initVersionCodes();
        // The array is sized from the runtime enum, so ordinals of versions not listed here, and
        // of any skipped ones, stay 0.
        ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        fill: {
            v1_11: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitchMap4.versionCodes[0];
                } catch (NoSuchFieldError e) {
                    break v1_11;
                }
                "".length();
                if (VersionProbeDecoder.decode("\u03d5", (byte) 89, 68).length()
                        <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break fill;
                }
            }
            v1_12: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitchMap4.versionCodes[1];
                } catch (NoSuchFieldError e) {
                    break v1_12;
                }
                "".length();
                // null != null is always false, so this block never ends the fill.
                if (null != null) {
                    break fill;
                }
            }
            v1_13: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitchMap4.versionCodes[2];
                } catch (NoSuchFieldError e) {
                    break v1_13;
                }
                "".length();
                // String.length() is never negative, so its negation is never above 0 and this
                // break cannot happen.
                if (-SwitchGuardDecoder.decode("\u04dc\u04dd", (byte) 89, 71)
                        .length() > 0) {
                    break fill;
                }
            }
            v1_14: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_14.ordinal()] = ServerVersionSwitchMap4.versionCodes[3];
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
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitchMap4.versionCodes[4];
                } catch (NoSuchFieldError e) {
                    break v1_15;
                }
                "".length();
                if (TableGuardDecoder.decode("\u04dc\u04dd\u04de", (byte) 89, 70).length() <= 0) {
                    break fill;
                }
            }
            v1_16: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitchMap4.versionCodes[5];
                } catch (NoSuchFieldError e) {
                    break v1_16;
                }
                "".length();
                // The two sums are 184 and 188, whose XOR is 4, so the comparison with 0 is false
                // and filling continues.
                if ((118 + 121 - 137 + 82 ^ 182 + 109 - 186 + 83) == 0) {
                    break fill;
                }
            }
            v1_17: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitchMap4.versionCodes[6];
                } catch (NoSuchFieldError e) {
                    break v1_17;
                }
                "".length();
                // The body is empty, so the result of this test has no effect.
                if (-TailGuardDecoder.decode("\u009f", (byte) 89, 67).length() >= 0) {}
            }
        }
    }

    static int[] versionSlots;

    private static int[] reservedSlots;

    /**
     * The first three codes are lengths of decoded strings. The last four are fixed XORs: 0xac ^
     * 0xa8 = 4, 0x79 ^ 0x2f ^ (0xd2 ^ 0x81) = 0x56 ^ 0x53 = 5, 0x6c ^ 0x6a = 6 and 0x70 ^ 0x77 =
     * 7.
     */
    private static void initVersionCodes() {
        ServerVersionSwitchMap4.versionCodes = new int[7];
        ServerVersionSwitchMap4.versionCodes[0] = StringCodecG.decodeOffset949A("\u03d5", (byte) 95, 68).length();
        ServerVersionSwitchMap4.versionCodes[1] = StringDecoderE.decodeShiftOffset1212("\u04dc\u04dd", (byte) 95, 70).length();
        ServerVersionSwitchMap4.versionCodes[2] = LengthProbeH.decodeMid("\u03d5\u03d6\u03d7", (byte) 95, 69).length();
        ServerVersionSwitchMap4.versionCodes[3] = 0xac ^ 0xa8;
        ServerVersionSwitchMap4.versionCodes[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ServerVersionSwitchMap4.versionCodes[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ServerVersionSwitchMap4.versionCodes[6] = 0x70 ^ 0x77;
    }
}
