/*
 * Builds a lookup from ServerVersion ordinals to small int codes kept on ServerVersionSwitch. The
 * static initializer first fills ServerVersionSwitch.switchValues, then allocates the map and
 * copies one code per version, v1_11 through v1_17, into the slot at that constant's ordinal.
 * Versions that the running enum lacks keep their default of 0, and a failing guard can end the
 * copying early.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class VersionSwitchMap {
    static int[] versionCodes;

    static {
        // Fill the switch table; constants missing at runtime are skipped
        VersionSwitchMap.initVersionTable();
        // The array is sized from the runtime enum, so every ordinal indexes in range; slots never
        // assigned below stay 0.
        ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        // Breaking this outer label skips every remaining version and leaves their slots at 0.
        table: {
            // Each labeled block maps one version; breaking its own label skips only that version
            // and moves on to the next.
            v1_11: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitch.switchValues[0];
                } catch (NoSuchFieldError e) {
                    // Thrown when the enum loaded at runtime has no v1_11 constant; this entry is
                    // then left at 0.
                    break v1_11;
                }
                "".length();
                // If this length check holds, the fill stops here and v1_12 through v1_17 stay 0.
                if (ShiftDecoder.decodeShift949Alt("\u03d5", (byte) 74, 69).length()
                        <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break table;
                }
            }
            v1_12: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitch.switchValues[1];
                } catch (NoSuchFieldError e) {
                    break v1_12;
                }
                "".length();
                if (null != null) {
                    break table;
                }
            }
            v1_13: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitch.switchValues[2];
                } catch (NoSuchFieldError e) {
                    break v1_13;
                }
                "".length();
                if (-ShiftDecoder.decodeShift949Alt("\u03d5\u03d6", (byte) 74, 69).length() > 0) {
                    break table;
                }
            }
            v1_14: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_14.ordinal()] = ServerVersionSwitch.switchValues[3];
                } catch (NoSuchFieldError e) {
                    break v1_14;
                }
                "".length();
                if (null != null) {
                    break table;
                }
            }
            v1_15: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitch.switchValues[4];
                } catch (NoSuchFieldError e) {
                    break v1_15;
                }
                "".length();
                // Ends the fill before v1_16 and v1_17 when the returned string is empty.
                if (OffsetDecoder.decodeShift1212Alt("\u04dc\u04dd\u04de", (byte) 74, 70).length() <= 0) {
                    break table;
                }
            }
            v1_16: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitch.switchValues[5];
                } catch (NoSuchFieldError e) {
                    break v1_16;
                }
                "".length();
                if ((118 + 121 - 137 + 82 ^ 182 + 109 - 186 + 83) == 0) {
                    break table;
                }
            }
            v1_17: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitch.switchValues[6];
                } catch (NoSuchFieldError e) {
                    break v1_17;
                }
                "".length();
                if (-CharOffsetDecoder.decodeShift127Alt("\u009f", (byte) 74, 65).length()
                        >= 0) {}
            }
        }
    }

    /**
     * Fills the seven codes read by the static initializer, with index i serving the i-th version
     * counting from v1_11; the first three come from string lengths, the rest from constant XOR
     * expressions.
     */
    private static void initVersionTable() {
        ServerVersionSwitch.switchValues = new int[7];
        ServerVersionSwitch.switchValues[0] = CharStringDecoder.decodeShift1212("\u04dc",
                (byte) 121, 71).length();
        ServerVersionSwitch.switchValues[1] = StringDecoder12.decodeByOffset1212Alt("\u04dc\u04dd",
                (byte) 121, 70).length();
        ServerVersionSwitch.switchValues[2] = StringDecoder18.unshiftCharsAlt1212("\u04dc\u04dd\u04de",
                (byte) 121, 71).length();
        ServerVersionSwitch.switchValues[3] = 0xac ^ 0xa8;
        ServerVersionSwitch.switchValues[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ServerVersionSwitch.switchValues[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ServerVersionSwitch.switchValues[6] = 0x70 ^ 0x77;
    }
}
