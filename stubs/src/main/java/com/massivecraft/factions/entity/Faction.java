// Stand-in for the Factions plug-in API (com.massivecraft.factions): called members only.
package com.massivecraft.factions.entity;

/** A faction: its tag, name and power. */
public class Faction {
    private final String name;
    private double power;

    public Faction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The tag shown in chat: the faction's name. */
    public String getTag() {
        return name;
    }

    public double getPower() {
        return power;
    }

    public void setPower(double power) {
        this.power = power;
    }
}
