/*
 * Builds a lookup from faction Rel ordinals to small int codes and stores it in the shared array
 * held by RelOrdinalMap. The static initializer fills the local codes first, then writes codes[0]
 * to codes[3] into the slots for LEADER, OFFICER, MEMBER and RECRUIT. Code that switches on Rel
 * through that shared array depends on this class having been initialized first.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class RelSwitchMap4 {
    /**
     * Holds four values, and index i is written into the slot of the i-th relation handled by the
     * initializer.
     */
    static int[] codes;

    private static int[] relCodes;

    /**
     * Each call replaces codes with a fresh four-slot array; the first three values come from
     * decoded string lengths, and the last is 0xBD ^ 0xB9, which is 4.
     */
    private static void initRelCodes() {
        RelSwitchMap4.codes = new int[4];
        RelSwitchMap4.codes[0] = StringDecoder11.decodeShift127("\u009f", (byte) 99, 65).length();
        RelSwitchMap4.codes[1] = StringDecoder5.decodeShift949Alt("\u03d5\u03d6", (byte) 99, 69).length();
        RelSwitchMap4.codes[2] = OldStringDecoder.decodeOffset949A("\u03d5\u03d6\u03d7", (byte) 99, 68).length();
        RelSwitchMap4.codes[3] = 0xBD ^ 0xB9;
    }

    static {
        // Must run before the writes below, since every one of them reads from codes.
        RelSwitchMap4.initRelCodes();
        // Sizing by Rel.values().length keeps every ordinal in range, and any slot left unwritten
        // holds 0.
        RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
        l1: {
            l2: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = RelSwitchMap4.codes[0];
                } catch (NoSuchFieldError e) {
                    break l2;
                }
                "".length();
                // After a successful write, this test can break out of l1, which leaves every
                // later entry at 0.
                if (TokenDecoder.decode("\u03d5", (byte) 55, 68).length()
                        == -GlyphDecoder.decodeWide("\u04dc", (byte) 55, 71).length()) {
                    break l1;
                }
            }
            l3: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = RelSwitchMap4.codes[1];
                } catch (NoSuchFieldError e) {
                    break l3;
                }
                "".length();
                if (-CodeDecoder.decode("\u009f", (byte) 55, 65).length() >= 0) {
                    break l1;
                }
            }
            l4: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = RelSwitchMap4.codes[2];
                } catch (NoSuchFieldError e) {
                    break l4;
                }
                "".length();
                if (KeyDecoder.decode("\u009f\u00a0", (byte) 55, 65).length() <= 0) {
                    break l1;
                }
            }
            l5: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = RelSwitchMap4.codes[3];
                } catch (NoSuchFieldError e) {
                    break l5;
                }
                "".length();
                if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                        ^ StringDecoder11.decodeWide("\u04dc", (byte) 55, 71).length()
                        ^ -OffsetDecoder.decodeWide("\u04dc", (byte) 55, 71).length()))
                        < -OffsetDecoder.decode("\u009f", (byte) 55, 67).length()) {}
            }
        }
    }
}
