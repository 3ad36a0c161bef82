/*
 * Builds a lookup from each Factions Rel constant's ordinal to a small case number, for use by
 * switch statements over Rel. The static block first fills a four-entry table of case numbers,
 * sizes the map to Rel.values().length, then writes LEADER, OFFICER, MEMBER and RECRUIT in that
 * order. Both arrays written here are fields of FactionRelSwitchMap.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class FactionRoleMap {
   static int[] switchMap;
   private static int[] relOrdinals;

   static {
      // The case-number table must exist before the role mappings read indexes 0 to 3 of it.
      FactionRoleMap.initRelOrdinals();
      FactionRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
      // each mapping is skipped when the running Factions version lacks that role
      mapped: {
         leader: {
            try {
               // A role whose constant is missing keeps the default zero in its slot, which a
               // switch over the map treats as matching no case.
               FactionRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = FactionRelSwitchMap.relOrdinals[0];
            } catch (NoSuchFieldError e) {
               break leader;
            }
            "".length();
            // The length comparison after each role decides whether break mapped skips every later
            // role.
            if (CharShiftDecoder.decodeShift127Alt("\u009f", (byte)19, 67).length()
                  == -StringShiftDecoder.decodeShift127("\u009f", (byte)19, 65).length()) {
               break mapped;
            }
         }
         officer: {
            try {
               FactionRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = FactionRelSwitchMap.relOrdinals[1];
            } catch (NoSuchFieldError e) {
               break officer;
            }
            "".length();
            if (-LengthProbeD.decodeShift127("\u009f", (byte)19, 65).length() >= 0) {
               break mapped;
            }
         }
         member: {
            try {
               FactionRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = FactionRelSwitchMap.relOrdinals[2];
            } catch (NoSuchFieldError e) {
               break member;
            }
            "".length();
            if (OffsetDecoder.decodeShift127Alt("\u009f\u00a0", (byte)19, 67).length() <= 0) {
               break mapped;
            }
         }
         recruit: {
            try {
               FactionRelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = FactionRelSwitchMap.relOrdinals[3];
            } catch (NoSuchFieldError e) {
               break recruit;
            }
            "".length();
            // This final comparison has an empty body, so both outcomes finish the block the same
            // way.
            if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                  ^ ByteLengthHelper.decodeShift1212("\u04dc", (byte)19, 70).length()
                  ^ -LengthProbeD2.decodeShift1212Alt("\u04dc", (byte)19, 71).length()))
                  < -ByteLengthHelper.decodeShift127Alt("\u009f", (byte)19, 67).length()) {
            }
         }
      }
   }

   private static void initRelOrdinals() {
      FactionRelSwitchMap.relOrdinals = new int[4];
      FactionRelSwitchMap.relOrdinals[0] = TextShiftDecoder.decodeShift1212Alt("\u04dc", (byte)96, 71).length();
      FactionRelSwitchMap.relOrdinals[1] = OffsetDecoder.decodeShift1212("\u04dc\u04dd", (byte)96, 70).length();
      FactionRelSwitchMap.relOrdinals[2] = LiteralDecoder.decodeShift127Alt("\u009f\u00a0\u00a1", (byte)96, 67).length();
      // 0xb9 ^ 0xbd clears every bit the two values share and leaves only 0x04, so RECRUIT maps to
      // case 4.
      FactionRelSwitchMap.relOrdinals[3] = 0xb9 ^ 0xbd;
   }
}
