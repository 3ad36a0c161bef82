// Stand-in for the Factions plug-in API (com.massivecraft.factions): called members only.
package com.massivecraft.factions;

/** A member's rank inside a faction. */
public enum Rel {
    LEADER("Leader", "**"), OFFICER("Officer", "*"), MEMBER("Member", "+"), RECRUIT("Recruit", "-");

    private final String name;
    private final String prefix;

    Rel(String name, String prefix) {
        this.name = name;
        this.prefix = prefix;
    }

    /** The mark put before a member's name for this rank. */
    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }
}
