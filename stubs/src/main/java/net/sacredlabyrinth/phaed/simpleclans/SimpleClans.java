// Stand-in for the SimpleClans plug-in API (net.sacredlabyrinth.phaed.simpleclans): called members only.
package net.sacredlabyrinth.phaed.simpleclans;

import net.sacredlabyrinth.phaed.simpleclans.managers.ClanManager;

/** The SimpleClans plug-in: one instance holding the clan manager. */
public class SimpleClans {
    private static final SimpleClans instance = new SimpleClans();

    private final ClanManager clanManager = new ClanManager();

    public static SimpleClans getInstance() {
        return instance;
    }

    public ClanManager getClanManager() {
        return clanManager;
    }
}
