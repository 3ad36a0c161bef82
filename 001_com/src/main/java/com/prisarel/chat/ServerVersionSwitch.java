/*
 * Fills ServerVersionSwitchMap4's switch map, indexed by ServerVersion ordinal, with codes for
 * v1_11 through v1_17 taken from ServerVersionSwitchMap4.versionCodes. initVersionCodes must run
 * first, since each entry copies from that array. Each write has its own NoSuchFieldError guard,
 * so a constant absent from the loaded enum leaves its slot at 0 and the later versions still
 * fill. A break out of mapping stops the filling, so every later version also keeps 0.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionSwitch {
    private static int[] unusedOrdinals;
    static int[] versionIndexes;

    private static void initSwitchIndexes() {
        ServerVersionSwitchMap4.versionCodes = new int[7];
        ServerVersionSwitchMap4.versionCodes[0] = SymbolCodec.decode("\u009f", (byte) 104, 65).length();
        ServerVersionSwitchMap4.versionCodes[1] = GlyphCodec.unscramble("\u03d5\u03d6", (byte) 104, 69).length();
        ServerVersionSwitchMap4.versionCodes[2] = WordCodec.decrypt("\u009f\u00a0\u00a1", (byte) 104, 67).length();
        ServerVersionSwitchMap4.versionCodes[3] = 0xac ^ 0xa8;
        ServerVersionSwitchMap4.versionCodes[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ServerVersionSwitchMap4.versionCodes[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ServerVersionSwitchMap4.versionCodes[6] = 0x70 ^ 0x77;
    }

    static {
        ServerVersionSwitchMap4.initVersionCodes();
        // Sized from values() of the enum actually loaded, so every ordinal has a slot.
        ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        // Versions missing from the running enum are skipped.
        mapping: {
            version11: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitchMap4.versionCodes[0];
                } catch (NoSuchFieldError e) {
                    break version11;
                }
                // 0x68 ^ 0x5b and 0xba ^ 0x89 are both 0x33, so the right side is 0x33 & ~0x33 =
                // 0, and this stops only when the decoded length is 0.
                if (LegacyStringCodec.unscramble("\u03d5", (byte) 66, 69).length()
                        <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break mapping;
                }
            }
            version12: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitchMap4.versionCodes[1];
                } catch (NoSuchFieldError e) {
                    break version12;
                }
                // null != null is always false, so v1_12 never ends the filling.
                if (null != null) {
                    break mapping;
                }
            }
            version13: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitchMap4.versionCodes[2];
                } catch (NoSuchFieldError e) {
                    break version13;
                }
                // A negated length is never positive, so this break is never taken and v1_14 is
                // always attempted.
                if (-TextCodec.deobfuscate("\u04dc\u04dd", (byte) 66, 70).length() > 0) {
                    break mapping;
                }
            }
            version14: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_14.ordinal()] = ServerVersionSwitchMap4.versionCodes[3];
                } catch (NoSuchFieldError e) {
                    break version14;
                }
                if (null != null) {
                    break mapping;
                }
            }
            version15: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitchMap4.versionCodes[4];
                } catch (NoSuchFieldError e) {
                    break version15;
                }
                // Stops only when the decoded string is empty, leaving v1_16 and v1_17 at 0.
                if (CharCodec.reveal("\u04dc\u04dd\u04de", (byte) 66, 71).length() <= 0) {
                    break mapping;
                }
            }
            version16: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitchMap4.versionCodes[5];
                } catch (NoSuchFieldError e) {
                    break version16;
                }
                // 118 + 121 - 137 + 82 is 184 and 182 + 109 - 186 + 83 is 188, and 184 ^ 188 is 4,
                // so the test is false and v1_17 is always attempted.
                if ((118 + 121 - 137 + 82 ^ 182 + 109 - 186 + 83) == 0) {
                    break mapping;
                }
            }
            version17: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitchMap4.versionCodes[6];
                } catch (NoSuchFieldError e) {
                    break version17;
                }
                // The body is empty, so whatever this evaluates to, the block ends after v1_17
                // either way.
                if (-LetterCodec.decrypt("\u009f", (byte) 66, 67).length() >= 0) {
                }
            }
        }
    }
}
