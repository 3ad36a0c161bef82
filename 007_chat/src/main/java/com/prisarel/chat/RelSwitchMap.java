/*
 * Builds a table indexed by Rel ordinal that gives each listed constant a small code, 1 for LEADER
 * through 4 for RECRUIT; the ordinal of any other constant keeps the default 0.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class RelSwitchMap {

    private static int recruitCode;
    private static int officerCode;
    private static int leaderCode;
    static final int[] $SwitchMap$com$massivecraft$factions$Rel;
    private static int memberCode;

    static {
        leaderCode = 1;
        officerCode = 2;
        memberCode = 3;
        recruitCode = 4;
        // The array is sized from the loaded enum, so every ordinal falls inside it even if Rel
        // has more constants than the four mapped here.
        $SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
        // constants missing from the loaded Rel enum are skipped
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
