/*
 * Fills ServerVersionSwitchMap4's ServerVersion lookup array once, when this class is first
 * initialized. Each version from v1_11 to v1_17, in that order, gets the matching slot of
 * ServerVersionSwitchMap4.versionCodes at its ordinal. The code table is filled first by a call
 * into ServerVersionSwitchMap4, and then each labeled block writes one entry. A NoSuchFieldError
 * leaves out only that entry, while a true check after an entry exits the whole init block and
 * skips every later version.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionSwitchMap2 {
    static int[] codes;
    private static int[] ids;

    // Fills the ServerVersion switch map; versions missing at runtime are skipped.
    static {
        // Runs before any read of versionCodes below. Only NoSuchFieldError is caught, so a null
        // or too-short table would end class initialization with an error.
        ServerVersionSwitchMap4.initVersionCodes();
        // Sized by ServerVersion.values().length so that every ordinal is a valid index; versions
        // that are never written keep 0.
        ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        init: {
            v1_11: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitchMap4.versionCodes[0];
                } catch (NoSuchFieldError e) {
                    // Exits only the v1_11 block, so the v1_12 entry is still tried.
                    break v1_11;
                }
                "".length();
                // The right side is 0x33 & ~0x33 = 0, so this ends the fill early only when the
                // decoded string is empty, which leaves v1_12 onward unset.
                if (StringUnmasker.unmask("\u04dc", (byte) 10, 70).length()
                        <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break init;
                }
            }
            v1_12: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitchMap4.versionCodes[1];
                } catch (NoSuchFieldError e) {
                    break v1_12;
                }
                "".length();
                // null != null is always false, so this never exits.
                if (null != null) {
                    break init;
                }
            }
            v1_13: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitchMap4.versionCodes[2];
                } catch (NoSuchFieldError e) {
                    break v1_13;
                }
                "".length();
                // A negated length is never above 0, so this never exits.
                if (-StringDescrambler.descramble("\u009f\u00a0", (byte) 10, 67).length() > 0) {
                    break init;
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
                    break init;
                }
            }
            v1_15: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitchMap4.versionCodes[4];
                } catch (NoSuchFieldError e) {
                    break v1_15;
                }
                "".length();
                // Exits early, skipping v1_16 and v1_17, only if the decoded string is empty.
                if (StringRestorer.restore("\u04dc\u04dd\u04de", (byte) 10, 70).length() <= 0) {
                    break init;
                }
            }
            v1_16: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitchMap4.versionCodes[5];
                } catch (NoSuchFieldError e) {
                    break v1_16;
                }
                "".length();
                // Because + and - bind tighter than ^, this works out to 184 ^ 188 = 4, which is
                // never 0, so this never exits.
                if ((118 + 121 - 137 + 82 ^ 182 + 109 - 186 + 83) == 0) {
                    break init;
                }
            }
            v1_17: {
                try {
                    ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitchMap4.versionCodes[6];
                } catch (NoSuchFieldError e) {
                    break v1_17;
                }
                "".length();
                // The if has an empty body, so the outcome of the check changes nothing.
                if (-LegacyStringDecoder.decodeLow("\u03d5", (byte) 10, 69).length() >= 0) {}
            }
        }
    }

    /**
     * Fills the same shape of table: slots 3 to 6 become 4, 5, 6 and 7 (for example 0x70 ^ 0x77 =
     * 7), and slots 0 to 2 come from decoded string lengths.
     */
    private static void initVersionCodes() {
        ServerVersionSwitchMap4.versionCodes = new int[7];
        ServerVersionSwitchMap4.versionCodes[0] = StringUnpacker.unpack("\u009f", (byte) 10, 65).length();
        ServerVersionSwitchMap4.versionCodes[1] = StringResolver.resolve("\u03d5\u03d6", (byte) 10, 68).length();
        ServerVersionSwitchMap4.versionCodes[2] = StringDecoderB.decodeAlt("\u009f\u00a0\u00a1", (byte) 10, 67).length();
        ServerVersionSwitchMap4.versionCodes[3] = 0xac ^ 0xa8;
        ServerVersionSwitchMap4.versionCodes[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ServerVersionSwitchMap4.versionCodes[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ServerVersionSwitchMap4.versionCodes[6] = 0x70 ^ 0x77;
    }
}
