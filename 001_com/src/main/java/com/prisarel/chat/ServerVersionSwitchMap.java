/*
 * Builds a lookup table in ServerVersionSwitchMap4 when the class loads. The table maps each
 * ServerVersion ordinal to a case code read from ServerVersionSwitchMap4.versionCodes, one code
 * per version from v1_11 to v1_17 in order. Each entry is filled inside its own labeled block. A
 * version missing from the runtime enum is skipped, and a check after an entry can stop the
 * filling early.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionSwitchMap {

    private static int[] unusedIndexes;
    static int[] switchIndexes;

    static {
        // Every assignment below reads ServerVersionSwitchMap4.versionCodes and catches only
        // NoSuchFieldError, so this call must come first; a null array would fail class loading.
        ServerVersionSwitchMap4.initVersionCodes();
        // Sized to the whole enum so every ordinal is a valid index; a version not assigned below
        // keeps Java's default of 0.
        ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        // Each version gets its case index; versions missing from the enum at runtime are skipped.
        mapping: {
            v1_11: {
                try {
                    // Reading ServerVersion.v1_11 throws NoSuchFieldError when the enum loaded at
                    // runtime lacks that constant, and the catch moves on to the v1_12 block.
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitchMap4.versionCodes[0];
                } catch (NoSuchFieldError e) {
                    break v1_11;
                }
                "".length();
                // If this test holds, break mapping abandons every later version, leaving v1_12
                // through v1_17 at 0; otherwise control falls into the v1_12 block.
                if (StringDecoder14.unshiftChars127("\u009f", (byte) 114, 67).length()
                        <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break mapping;
                }
            }
            v1_12: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitchMap4.versionCodes[1];
                } catch (NoSuchFieldError e) {
                    break v1_12;
                }
                "".length();
                // null != null is always false, so this check never ends the mapping and v1_13 is
                // always attempted.
                if (null != null) {
                    break mapping;
                }
            }
            v1_13: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitchMap4.versionCodes[2];
                } catch (NoSuchFieldError e) {
                    break v1_13;
                }
                "".length();
                if (-StringDecoder13.decodeShift127("\u009f\u00a0", (byte) 114, 65).length() > 0) {
                    break mapping;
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
                    break mapping;
                }
            }
            v1_15: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitchMap4.versionCodes[4];
                } catch (NoSuchFieldError e) {
                    break v1_15;
                }
                "".length();
                if (LegacyStringDecoder3.decodeShift1212("\u04dc\u04dd\u04de", (byte) 114, 71).length() <= 0) {
                    break mapping;
                }
            }
            v1_16: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitchMap4.versionCodes[5];
                } catch (NoSuchFieldError e) {
                    break v1_16;
                }
                "".length();
                // If this expression were ever zero, v1_17 would never be mapped and would keep 0.
                if ((118 + 121 - 137 + 82 ^ 182 + 109 - 186 + 83) == 0) {
                    break mapping;
                }
            }
            v1_17: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitchMap4.versionCodes[6];
                } catch (NoSuchFieldError e) {
                    break v1_17;
                }
                "".length();
                // The body is empty and this is the last block, so the mapping ends here whatever
                // the test yields.
                if (-StringShiftDecoder.decodeShiftMinus1212Alt("\u04dc", (byte) 114, 70).length() >= 0) {}
            }
        }
    }

    /**
     * Fills seven codes, index 0 for v1_11 through index 6 for v1_17, in the order the static
     * block reads them. The first three come from decoder result lengths and the last four from
     * fixed XOR expressions.
     */
    private static void initSwitchIndexes() {
        ServerVersionSwitchMap4.versionCodes = new int[7];
        ServerVersionSwitchMap4.versionCodes[0] = StringDecoder18.unshiftCharsAlt1212("\u04dc",
                (byte) 58, 71).length();
        ServerVersionSwitchMap4.versionCodes[1] = StringDecoder5.decodeShift1212Alt("\u04dc\u04dd",
                (byte) 58, 70).length();
        ServerVersionSwitchMap4.versionCodes[2] = StringDecoderA.decodeShift127("\u009f\u00a0\u00a1",
                (byte) 58, 67).length();
        ServerVersionSwitchMap4.versionCodes[3] = 0xac ^ 0xa8;
        ServerVersionSwitchMap4.versionCodes[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ServerVersionSwitchMap4.versionCodes[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ServerVersionSwitchMap4.versionCodes[6] = 0x70 ^ 0x77;
    }
}
