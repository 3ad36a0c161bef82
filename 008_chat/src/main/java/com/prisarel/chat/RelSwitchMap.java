/*
 * Maps each Rel constant's ordinal to a fixed case number, with unlisted or missing constants left
 * at 0.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class RelSwitchMap {
  /**
   * Integer.reverse moves the one set bit, so MIN_VALUE gives 1 here; the same trace gives OFFICER
   * 2, MEMBER 3 and RECRUIT 4.
   */
  private static int leaderCase = Integer.reverse(Integer.MIN_VALUE);
  private static int recruitCase;
  private static int officerCase = Integer.reverse(1073741824);
  private static int memberCase = Integer.reverse(-1073741824);
  static final int[] $SwitchMap$com$massivecraft$factions$Rel;

  static {
    recruitCase = Integer.reverse(536870912);
    // The array is sized from the enum at runtime, so constants added later fit and read as 0.
    $SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
    // each constant may be missing in the Factions version present at runtime
    try {
      $SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = leaderCase;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = officerCase;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = memberCase;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = recruitCase;
    } catch (NoSuchFieldError e) {}
  }
}
