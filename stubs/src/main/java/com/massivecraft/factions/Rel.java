// Stand-in for the Factions plug-in API (com.massivecraft.factions): called members only.
package com.massivecraft.factions;

/** A member's rank inside a faction. */
public enum Rel {
    LEADER("Leader"), OFFICER("Officer"), MEMBER("Member"), RECRUIT("Recruit");

    private final String name;

    Rel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
