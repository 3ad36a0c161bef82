// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins;

import java.util.ArrayList;
import java.util.List;

/** What the update check learned about a plug-in: the released versions and the alpha ones. */
public class UpdateInfo {
    private final String currentVersion;
    private final List<String> versions = new ArrayList<>();
    private final List<String> alphaVersions = new ArrayList<>();

    public UpdateInfo(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    /** The newest known version, or the current one when nothing is known. */
    public String getLatestVersion() {
        return versions.isEmpty() ? currentVersion : versions.get(versions.size() - 1);
    }

    /** True when a released version newer than the running one is known. */
    public boolean isOutdated() {
        return !versions.isEmpty() && !getLatestVersion().equals(currentVersion);
    }

    public List<String> getVersions() { return versions; }

    public List<String> getAlphaVersions() { return alphaVersions; }
}
