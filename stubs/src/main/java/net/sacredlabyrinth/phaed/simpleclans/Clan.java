// Stand-in for the SimpleClans plug-in API (net.sacredlabyrinth.phaed.simpleclans): called members only.
package net.sacredlabyrinth.phaed.simpleclans;

import java.util.ArrayList;
import java.util.List;

/** A clan: name, coloured tag, leaders and kill/death counts. */
public class Clan {
    private final String name;
    private final String tagLabel;
    private final List<ClanPlayer> leaders = new ArrayList<>();
    private int kills;
    private int deaths;

    public Clan(String name, String tagLabel) {
        this.name = name;
        this.tagLabel = tagLabel;
    }

    public String getName() {
        return name;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public List<ClanPlayer> getLeaders() {
        return leaders;
    }

    public void addKill() {
        kills++;
    }

    public void addDeath() {
        deaths++;
    }

    /** Kills over deaths, counting no deaths as one. */
    public float getTotalKDR() {
        return (float) kills / Math.max(1, deaths);
    }
}
