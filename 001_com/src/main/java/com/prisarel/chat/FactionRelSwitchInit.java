/*
 * Builds a lookup array, indexed by Rel ordinal, that gives LEADER, OFFICER, MEMBER and RECRUIT a
 * case number each. The static block first calls initTable to fill codes. It then writes one entry
 * per constant into the array held by RelOrdinalMap, each in its own labelled block, so a failure
 * on one constant does not stop the rest.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class FactionRelSwitchInit {
    /**
     * Case numbers in the order LEADER, OFFICER, MEMBER, RECRUIT; initTable sets them and the
     * static fill reads them.
     */
    static int[] codes;


    private static int[] reservedCodes;
    static int[] flags;

    // Maps each Rel constant to its switch case index.
    static {
        // The codes must exist before the fill below, because every entry reads
        // FactionRelSwitchInit.codes.
        FactionRelSwitchInit.initTable();
        // One slot per Rel constant, so any ordinal is in range; constants not listed below map to
        // 0.
        RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
        fill: {
            leader: {
                // A Rel constant missing at runtime raises NoSuchFieldError, which leaves that
                // slot at 0 and continues with the next constant.
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = FactionRelSwitchInit.codes[0];
                } catch (NoSuchFieldError e) {
                    break leader;
                }
                "".length();
                if (StringDecoderA.reveal("\u04dc", (byte) 114, 70).length()
                        == -StringMask.reveal("\u04dc", (byte) 114, 70).length()) {
                    break fill;
                }
            }
            officer: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = FactionRelSwitchInit.codes[1];
                } catch (NoSuchFieldError e) {
                    break officer;
                }
                "".length();
                if (-StringShuffle.decrypt("\u009f", (byte) 114, 67).length() >= 0) {
                    break fill;
                }
            }
            member: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = FactionRelSwitchInit.codes[2];
                } catch (NoSuchFieldError e) {
                    break member;
                }
                "".length();
                if (LegacyStringCipher.decode("\u009f\u00a0", (byte) 114, 65).length()
                        <= 0) {
                    break fill;
                }
            }
            recruit: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = FactionRelSwitchInit.codes[3];
                } catch (NoSuchFieldError e) {
                    break recruit;
                }
                "".length();
                if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                        ^ TextScrambler.decrypt("\u009f", (byte) 114, 67).length()
                        ^ -TextUnscrambler.decrypt("\u009f", (byte) 114, 67).length()))
                        < -CharShifter.unscramble("\u03d5", (byte) 114, 68).length()) {}
            }
        }
    }

    /**
     * Fills FactionRelSwitchInit.codes with the four case numbers, in the order LEADER, OFFICER, MEMBER,
     * RECRUIT.
     */
    private static void initTable() {
        // Allocated fresh on each call, with exactly four slots to match the four constants filled
        // in the static block.
        FactionRelSwitchInit.codes = new int[4];
        FactionRelSwitchInit.codes[0] = CharRotator.restore("\u04dc",
                (byte) 83, 71).length();
        FactionRelSwitchInit.codes[1] = CharMixer.restore("\u04dc\u04dd",
                (byte) 83, 71).length();
        FactionRelSwitchInit.codes[2] = ByteMasker.decode("\u009f\u00a0\u00a1",
                (byte) 83, 65).length();
        // Computed as 0xb9 XOR 0xbd = 0x04, so RECRUIT gets case 4.
        FactionRelSwitchInit.codes[3] = 0xb9 ^ 0xbd;
    }
}
