// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.holograms;

import java.util.ArrayList;
import java.util.List;

/** Holograms drawn with packets; setup clears what a previous run left. */
public final class HologramsAPI {
    private static final List<Object> HOLOGRAMS = new ArrayList<>();
    private static boolean ready;

    private HologramsAPI() {
    }

    public static void setup() {
        HOLOGRAMS.clear();
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }
}
