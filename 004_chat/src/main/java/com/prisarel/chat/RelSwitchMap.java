/*
 * Builds a table from each Factions Rel ordinal to a case number, with LEADER 1, OFFICER 2, MEMBER
 * 3 and RECRUIT 4, and 0 for any other constant, so a switch on Rel can index it by ordinal.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class RelSwitchMap {
    private static int recruitCode;
    private static int memberCode;
    private static int leaderCode = Integer.reverse(Integer.MIN_VALUE);
    static final int[] $SwitchMap$com$massivecraft$factions$Rel;
    private static int officerCode = Integer.reverse(1073741824);

    static {
        memberCode = Integer.reverse(-1073741824);
        recruitCode = Integer.reverse(536870912);
        $SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
        // Each slot is guarded separately, so a constant missing from the loaded Rel enum leaves
        // its slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = leaderCode;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = officerCode;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = memberCode;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = recruitCode;
        } catch (NoSuchFieldError e) {}
    }
}
