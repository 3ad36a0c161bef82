/*
 * Builds a table from the ordinal of each Factions Rel constant to an int, stored in
 * FactionRelations.$SwitchMap$com$massivecraft$factions$Rel. The static initializer first fills
 * roleValues, then sizes the table to the number of Rel constants and writes one entry each for
 * LEADER, OFFICER, MEMBER and RECRUIT. Each entry is guarded separately, so a Rel lacking one of
 * these constants leaves that slot at zero while the remaining entries are still set.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class FactionRoleSwitchMap {
    static int[] roleValues;

    static int[] switchMap;
    private static int[] roleIndexes;

    static {
        // roleValues must be set before the table, since each entry below copies from it.
        FactionRoleSwitchMap.initRoleValues();
        // Sizing by Rel.values().length keeps every ordinal in range, and slots never written stay
        // zero.
        FactionRelations.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
        done: {
            leader: {
                try {
                    FactionRelations.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = FactionRoleSwitchMap.roleValues[0];
                } catch (NoSuchFieldError e) {
                    break leader;
                }
                "".length();
                if (ShiftDecoder.decode("\u03d5", (byte) 45, 68).length()
                        == -ShiftDecoder.decode("\u03d5", (byte) 45, 68).length()) {
                    break done;
                }
            }
            officer: {
                try {
                    FactionRelations.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = FactionRoleSwitchMap.roleValues[1];
                } catch (NoSuchFieldError e) {
                    break officer;
                }
                "".length();
                if (-OffsetDecoder.decode("\u04dc", (byte) 45, 71).length() >= 0) {
                    break done;
                }
            }
            member: {
                try {
                    FactionRelations.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = FactionRoleSwitchMap.roleValues[2];
                } catch (NoSuchFieldError e) {
                    break member;
                }
                "".length();
                if (MaskDecoder.decode("\u009f\u00a0", (byte) 45, 65).length() <= 0) {
                    break done;
                }
            }
            recruit: {
                try {
                    FactionRelations.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = FactionRoleSwitchMap.roleValues[3];
                } catch (NoSuchFieldError e) {
                    break recruit;
                }
                "".length();
                if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                        ^ LegacyStringDecoder.decodeLow("\u009f", (byte) 45, 67).length()
                        ^ -CharDecoder.decode("\u03d5", (byte) 45, 69).length()))
                        < -StringDecoder16.decodeLow("\u009f", (byte) 45, 67).length()) {}
            }
        }
    }

    private static void initRoleValues() {
        // Four values, one per slot in the order LEADER, OFFICER, MEMBER, RECRUIT; the last is
        // 0xb9 ^ 0xbd, which is 4.
        FactionRoleSwitchMap.roleValues = new int[4];
        FactionRoleSwitchMap.roleValues[0] = ByteDecoder.decode("\u009f",
                (byte) 7, 67).length();
        FactionRoleSwitchMap.roleValues[1] = SymbolDecoder.decode("\u03d5\u03d6",
                (byte) 7, 69).length();
        FactionRoleSwitchMap.roleValues[2] = GlyphDecoder.decode("\u04dc\u04dd\u04de",
                (byte) 7, 70).length();
        FactionRoleSwitchMap.roleValues[3] = 0xb9 ^ 0xbd;
    }
}
