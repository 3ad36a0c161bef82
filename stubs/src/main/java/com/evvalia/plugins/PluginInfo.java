// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins;

/** What a plug-in declares about itself to the library. */
public class PluginInfo {
    private final String name;
    private final String[] depends;
    private final String[] softDepends;
    private final boolean premium;
    private final boolean useDatabase;

    public PluginInfo(String name, String[] depends, String[] softDepends, boolean premium, boolean useDatabase) {
        this.name = name;
        this.depends = depends == null ? new String[0] : depends;
        this.softDepends = softDepends == null ? new String[0] : softDepends;
        this.premium = premium;
        this.useDatabase = useDatabase;
    }

    public String getName() { return name; }

    public boolean isPremium() { return premium; }

    public boolean isUseDatabase() { return useDatabase; }
}
