/*
 * Builds a table that turns a faction Rel constant's ordinal into a small code. initCodes first
 * stores four codes in LegacyRelSwitchMap.codes. The static block then sizes the lookup array from
 * the Rel loaded at runtime and writes LEADER, OFFICER, MEMBER and RECRUIT in that order, each
 * guarded against a missing constant. Both arrays live on LegacyRelSwitchMap, which holds the
 * shared state.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class FactionRelSwitchMap {

    static int[] relOrdinals;

    // Fills the ordinal lookup table used by switches over Rel.
    static {
        // Runs first because every write below reads the codes it stores in
        // LegacyRelSwitchMap.codes.
        FactionRelSwitchMap.initCodes();
        LegacyRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
        mapping: {
            leader: {
                try {
                    LegacyRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = LegacyRelSwitchMap.codes[0];
                } catch (NoSuchFieldError e) {
                    // A NoSuchFieldError means the loaded Rel lacks this constant; only this label
                    // is left, so the later constants are still mapped.
                    break leader;
                }
                "".length();
                // When this length comparison holds, break mapping skips every later constant; the
                // same pattern follows OFFICER and MEMBER.
                if (GlyphDecoder.decode("\u04dc", (byte) 42, 70).length()
                        == -ShiftDecoder.decode("\u009f", (byte) 42, 67).length()) {
                    break mapping;
                }
            }
            officer: {
                try {
                    LegacyRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = LegacyRelSwitchMap.codes[1];
                } catch (NoSuchFieldError e) {
                    break officer;
                }
                "".length();
                if (-SymbolDecoder.decode("\u009f", (byte) 42, 67).length() >= 0) {
                    break mapping;
                }
            }
            member: {
                try {
                    LegacyRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = LegacyRelSwitchMap.codes[2];
                } catch (NoSuchFieldError e) {
                    break member;
                }
                "".length();
                if (TextDecoder.decode("\u04dc\u04dd", (byte) 42, 71).length() <= 0) {
                    break mapping;
                }
            }
            recruit: {
                try {
                    LegacyRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = LegacyRelSwitchMap.codes[3];
                } catch (NoSuchFieldError e) {
                    break recruit;
                }
                "".length();
                if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                        ^ LiteralDecoder.decode("\u009f", (byte) 42, 65).length()
                        ^ -TextDecoder.decode("\u04dc", (byte) 42, 71).length()))
                        < -KeyedDecoder.decode("\u009f", (byte) 42, 65).length()) {}
            }
        }
    }

    /**
     * Fills codes from decoded string lengths plus one XOR constant; index i is the code for the
     * i-th constant mapped above.
     */
    private static void initCodes() {
        (LegacyRelSwitchMap.codes = new int[4])[0] = LengthProbeA.decodeShift127Alt("\u009f", (byte) 58, 65).length();
        LegacyRelSwitchMap.codes[1] = KeyedDecoder.decodeVariant("\u009f\u00a0", (byte) 58, 67).length();
        LegacyRelSwitchMap.codes[2] = DelimiterProbeB.decodeHigh("\u04dc\u04dd\u04de", (byte) 58, 70).length();
        LegacyRelSwitchMap.codes[3] = 0xb9 ^ 0xbd;
    }
}
