/*
 * Fills RelOrdinalMap's switch table for the Factions Rel constants when the class loads. The
 * static block runs initCounts to fill codes, then allocates a table sized to Rel.values() and
 * writes codes[0] to codes[3] at the ordinals of LEADER, OFFICER, MEMBER and RECRUIT. Each
 * constant has its own labeled block, so a NoSuchFieldError for one leaves that slot at zero and
 * control moves on to the next block.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class RelSwitchMap3 {
    /**
     * Values placed in the switch table, indexed 0 to 3 in LEADER, OFFICER, MEMBER, RECRUIT order;
     * set only by initCounts.
     */
    static int[] codes;


    static int[] ranks;

    private static int[] errorCodes;

    static {
        // Must come first, because the assignments below read codes and would throw
        // NullPointerException if it were still null.
        RelSwitchMap3.initCounts();
        // Sized to the number of Rel constants so every ordinal is a valid index; any slot not
        // assigned below keeps the default zero.
        RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
        // Constants missing from the installed Factions version are skipped
        mapping: {
            leader: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = RelSwitchMap3.codes[0];
                } catch (NoSuchFieldError noSuchFieldError) {
                    break leader;
                }
                "".length();
                // If this test holds, break mapping leaves the whole labeled block, so the
                // OFFICER, MEMBER and RECRUIT slots are not written.
                if (StringShiftDecoder2.decodeOffset1212Alt("\u04dc", (byte) 75, 71).length()
                        == -CharStringDecoder.decodeOffset949("\u03d5", (byte) 75, 68).length()) {
                    break mapping;
                }
            }
            officer: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = RelSwitchMap3.codes[1];
                } catch (NoSuchFieldError noSuchFieldError) {
                    break officer;
                }
                "".length();
                if (-StringCipher9.decodeOffset949Alt("\u03d5", (byte) 75, 68).length() >= 0) {
                    break mapping;
                }
            }
            member: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = RelSwitchMap3.codes[2];
                } catch (NoSuchFieldError noSuchFieldError) {
                    break member;
                }
                "".length();
                if (StringDecoder20.decodeOffset127Alt("\u009f\u00a0", (byte) 75, 65).length() <= 0) {
                    break mapping;
                }
            }
            recruit: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = RelSwitchMap3.codes[3];
                } catch (NoSuchFieldError noSuchFieldError) {
                    break recruit;
                }
                "".length();
                if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                        ^ StringDecoder11.decodeShiftIndexed949("\u03d5", (byte) 75, 69).length()
                        ^ -StringDecoderA.decodeOffset127("\u009f", (byte) 75, 67).length()))
                        < -CharStringDecoder.decodeOffset1212("\u04dc", (byte) 75, 70).length()) {
                }
            }
        }
    }

    /**
     * Allocates four slots, one per handled Rel constant; the first three values are lengths of
     * helper results and the last is a constant expression.
     */
    private static void initCounts() {
        RelSwitchMap3.codes = new int[4];
        RelSwitchMap3.codes[0] = TextDecoder.shiftBackLarge("\u04dc", (byte) 81, 70).length();
        RelSwitchMap3.codes[1] = StringDecoder17.decodeShift949Alt("\u03d5\u03d6", (byte) 81, 68).length();
        RelSwitchMap3.codes[2] = StringDecoder7.decodeNarrow("\u03d5\u03d6\u03d7", (byte) 81, 68).length();
        RelSwitchMap3.codes[3] = 0xb9 ^ 0xbd;
    }

}
