// Stand-in for the SimpleClans plug-in API (net.sacredlabyrinth.phaed.simpleclans): called members only.
package net.sacredlabyrinth.phaed.simpleclans;

/** A player's clan record. */
public class ClanPlayer {
    private Clan clan;

    public Clan getClan() {
        return clan;
    }

    public void setClan(Clan clan) {
        this.clan = clan;
    }
}
