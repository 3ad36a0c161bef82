/*
 * The static initializer builds the ordinal table that RelOrdinalMap uses to switch over faction
 * relations. It first fills four codes. It then sizes the table to Rel.values().length and writes
 * codes[0] to codes[3] at the ordinals of LEADER, OFFICER, MEMBER and RECRUIT. Each write catches
 * NoSuchFieldError, so a missing constant only leaves its slot zero. A length test after each of
 * the first three writes can leave the block early and skip the writes after it.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class RelOrdinalMapper {
    /**
     * Read only after initCodes has filled it, which the static initializer does first.
     */
    static int[] codes;

    private static int[] reservedCodes;

    static {
        RelOrdinalMapper.initCodes();
        RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];

        Label_0144: {
            leader: {
                try {
                    // If LEADER has ordinal 0, slot 0 receives codes[0].
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = RelOrdinalMapper.codes[0];
                } catch (NoSuchFieldError e) {
                    break leader;
                }

                "".length();

                // One side is negated and lengths are never negative, so the two are equal only
                // when both decoded lengths are zero; then every later write is skipped.
                if (OldStringDecoder.decodeOffset1212B("", (byte) 105, 70).length() == -LegacyChatStringDecoder.decodeShift127("",
                        (byte) 105, 67).length()) {
                    break Label_0144;
                }
            }

            officer: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = RelOrdinalMapper.codes[1];
                } catch (NoSuchFieldError e) {
                    break officer;
                }

                "".length();

                // A negated length is at least zero only when the length is zero, which would skip
                // the MEMBER and RECRUIT writes.
                if (-StringDecoder13.decodeShift127("", (byte) 105, 65).length() >= 0) {
                    break Label_0144;
                }
            }

            member: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = RelOrdinalMapper.codes[2];
                } catch (NoSuchFieldError e) {
                    break member;
                }

                "".length();

                // This holds only for a zero-length decoded string, which would skip the RECRUIT
                // write.
                if (LegacyStringDecoder.decodeMidAlt("", (byte) 105, 68).length() <= 0) {
                    break Label_0144;
                }
            }

            recruit: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = RelOrdinalMapper.codes[3];
                } catch (NoSuchFieldError e) {
                    break recruit;
                }

                "".length();

                if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                        ^ ByteCountProbe.decodeShift949("", (byte) 105, 68).length()
                        ^ -AltStringDecoder.decodeHigh("", (byte) 105, 70).length())) < -StringDecoder5.decodeShift127(
                                "", (byte) 105, 67).length()) {
                }
            }
        }
    }
    
    private static void initCodes() {
        RelOrdinalMapper.codes = new int[4];

        // The first three codes come from decoded string lengths.
        RelOrdinalMapper.codes[0] = AltStringDecoder.decodeMid("", (byte) 49, 69).length();
        RelOrdinalMapper.codes[1] = LegacyStringDecoder3.decodeShift127("", (byte) 49, 67).length();
        RelOrdinalMapper.codes[2] = LegacyStringDecoder6.decodeShift1212("", (byte) 49, 70).length();
        // 0xb9 ^ 0xbd is 4, which is the code for RECRUIT.
        RelOrdinalMapper.codes[3] = 0xb9 ^ 0xbd;
    }
    
}
