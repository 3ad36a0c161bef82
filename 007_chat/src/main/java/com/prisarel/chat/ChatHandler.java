/*
 * Declares a lookup service over connected chat players and servers, with a default fuzzy name
 * search built on the exact lookups.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public interface ChatHandler extends ValueProvider {

    ChatInfo[] getServers();

    void refresh();

    Collection<ChatPlayer> getPlayers();

    ChatPlayer getPlayerByObject(Object obj);

    ChatPlayer getPlayerByName(String name);

    ChatPlayer getPlayerByUniqueId(UUID uniqueId);

    boolean hasPlayer(String name);

    PluginHandle getPlugin2();

    CacheEntry getPlayerByKey(AbstractCache<?> key);

    /**
     * Tries the exact name first. On a miss it scans every player whose lowercase name starts with
     * the lowercase input and keeps the one with the smallest length difference. For "ab" against
     * "abcd" and "abc", "abc" wins with a difference of 1. Because the test is strict, ties keep
     * the earliest player seen. A difference of 0 stops the scan, and the method returns null when
     * nothing matches.
     */
    default ChatPlayer findPlayer(String name) {
        ChatPlayer player = getPlayerByName(name);
        if (player == null) {
            int smallestDistance = Integer.MAX_VALUE;
            String adapted = name.toLowerCase(Locale.ENGLISH);
            for (ChatPlayer current : getPlayers()) {
                String real = current.getName();
                if (!real.toLowerCase(Locale.ENGLISH).startsWith(adapted)) continue;
                int distance = Math.abs(real.length() - adapted.length());
                if (distance < smallestDistance) {
                    player = current;
                    smallestDistance = distance;
                }
                if (distance != 0) continue;
                break;
            }
        }
        return player;
    }


}
