// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.items;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Player skins fetched from Mojang, cached by player name. */
public final class MojangSkin {
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private MojangSkin() {
    }

    public static void clearCache() {
        CACHE.clear();
    }
}
