package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionMap {

    static int[] codes;

    // Fills the switch table that maps server versions to case numbers.
    static {
        ServerVersionSwitch.initCaseValues();
        ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        fill: {
            v1_11: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitch.caseValues[0];
                } catch (NoSuchFieldError e) {
                    break v1_11;
                }
                "".length();
                if (StringHolder.compose("", (byte) 36, 65).length() <= ((0x68 ^ 0x5b) & ~(0xba ^ 0x89))) {
                    break fill;
                }
            }
            v1_12: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitch.caseValues[1];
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
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitch.caseValues[2];
                } catch (NoSuchFieldError e) {
                    break v1_13;
                }
                "".length();
                if (-StringRegistry.compose("", (byte) 36, 65).length() > 0) {
                    break fill;
                }
            }
            v1_14: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_14.ordinal()] = ServerVersionSwitch.caseValues[3];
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
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitch.caseValues[4];
                } catch (NoSuchFieldError e) {
                    break v1_15;
                }
                "".length();
                if (StringSupplier.derive("", (byte) 36, 68).length() <= 0) {
                    break fill;
                }
            }
            v1_16: {
                try {
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitch.caseValues[5];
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
                    ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitch.caseValues[6];
                } catch (NoSuchFieldError e) {
                    break v1_17;
                }
                "".length();
                if (-StringBank.generate("", (byte) 36, 71).length() >= 0) {}
            }
        }
    }

    private static void initCaseValues() {
        ServerVersionSwitch.caseValues = new int[7];
        ServerVersionSwitch.caseValues[0] = StringProvider.format("", (byte) 91, 70).length();
        ServerVersionSwitch.caseValues[1] = StringFactory.generate("", (byte) 91, 71).length();
        ServerVersionSwitch.caseValues[2] = StringRepository.derive("", (byte) 91, 68).length();
        ServerVersionSwitch.caseValues[3] = 0xac ^ 0xa8;
        ServerVersionSwitch.caseValues[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ServerVersionSwitch.caseValues[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ServerVersionSwitch.caseValues[6] = 0x70 ^ 0x77;
    }

}
