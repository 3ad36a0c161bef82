/*
 * Builds a lookup table from Factions Rel ordinals to small int codes, for switch statements over
 * Rel. The static initializer first fills codes, then sizes the table to Rel.values(). It then
 * tries to store a code at the ordinals of LEADER, OFFICER, MEMBER and RECRUIT in that order. A
 * NoSuchFieldError for a constant absent from the loaded Factions classes is caught, and that slot
 * is skipped.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class FactionRoleMapper {
    /**
     * Indexed by Rel.ordinal(); slots that are never assigned keep the default 0.
     */
    static int[] $SwitchMap$com$massivecraft$factions$Rel;
    /**
     * Codes for LEADER, OFFICER, MEMBER and RECRUIT, at indices 0 to 3.
     */
    private static int[] codes;
    
    // fills the Rel switch table, skipping constants missing at runtime
    static {
        // Must run before the fill below, because every assignment reads codes.
        FactionRoleMapper.initCodes();
        // Sized from the enum present at run time, so every loaded ordinal fits.
        FactionRoleMapper.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
        l1: {
            l2: {
                try {
                    FactionRoleMapper.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = FactionRoleMapper.codes[0];
                } catch (NoSuchFieldError e) {
                    // A missing LEADER constant only skips this slot; control falls through to the
                    // OFFICER attempt.
                    break l2;
                }
                "".length();
                // After a successful store, this test decides whether to leave the whole fill
                // through l1, which would skip all later entries.
                if (LiteralDecoder.decodeOffset949("\u03d5", (byte) 5, 69).length()
                        == -ConstantTextDecoder.decodeByOffset127("\u009f", (byte) 5, 65).length()) {
                    break l1;
                }
            }
            l3: {
                try {
                    FactionRoleMapper.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = FactionRoleMapper.codes[1];
                } catch (NoSuchFieldError e) {
                    // A missing OFFICER constant skips to the MEMBER attempt.
                    break l3;
                }
                "".length();
                if (-EncodedTextReader.decodeOffset949("\u03d5", (byte) 5, 69).length() >= 0) {
                    break l1;
                }
            }
            l4: {
                try {
                    FactionRoleMapper.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = FactionRoleMapper.codes[2];
                } catch (NoSuchFieldError e) {
                    // A missing MEMBER constant skips to the RECRUIT attempt.
                    break l4;
                }
                "".length();
                if (KeyedStringDecoder.decodeByOffset127("\u009f\u00a0", (byte) 5, 65).length() <= 0) {
                    break l1;
                }
            }
            l5: {
                try {
                    FactionRoleMapper.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = FactionRoleMapper.codes[3];
                } catch (NoSuchFieldError e) {
                    break l5;
                }
                "".length();
                // This test has an empty body, so its outcome does not change what happens after
                // the RECRUIT store.
                if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                        ^ KeyedStringDecoder.decodeOffset949Alt("\u03d5", (byte) 5, 68).length()
                        ^ -LiteralDecoder.decodeByOffset127("\u009f", (byte) 5, 65).length()))
                        < -KeyedStringDecoder.decodeOffset1212A("\u04dc", (byte) 5, 71).length()) {}
            }
        }
    }
    
    /**
     * The first three codes are lengths of decoded strings, so their values are only known at run
     * time.
     */
    private static void initCodes() {
        FactionRoleMapper.codes = new int[4];
        FactionRoleMapper.codes[0] = PaddingHelperA.decodeShiftCjk1212("\u04dc", (byte)72, 71).length();
        FactionRoleMapper.codes[1] = LengthProbeE.decodeByOffset127("\u009f\u00a0", (byte)72, 65).length();
        FactionRoleMapper.codes[2] = LengthProbeK.decodeG("\u04dc\u04dd\u04de", (byte)72, 71).length();
        // 0xb9 ^ 0xbd = 0x04, so RECRUIT maps to code 4.
        FactionRoleMapper.codes[3] = 0xb9 ^ 0xbd;
    }
}
