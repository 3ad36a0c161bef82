/*
 * Declares lookups of chat players by name, UUID or name prefix, together with settings access,
 * service registration, reload and adapting a sender object. findByPrefix is the only method with
 * a default body, and it is built on getByName and getAllPlayers.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

public interface PlayerRegistry extends TaskHolder {

    MessageListener getSettings();

    Lifecycle register(ChatService<?> service);

    Collection<ChatPlayer2> getAllPlayers();

    ChatPlayer2 getByName(String name);

    ChatPlayer2 getByUuid(UUID uuid);

    PluginInfo[] getPlayerArray();

    /**
     * An exact getByName hit wins. Otherwise it picks the name that starts with the prefix,
     * ignoring case, and is closest to it in length. On a tie, the first name in iteration order
     * is kept. Example: with prefix "al", "alice" gives diff 3 and "alan" gives diff 2, so "alan"
     * is returned. It returns null when nothing matches.
     */
    default ChatPlayer2 findByPrefix(String prefix) {
        ChatPlayer2 result = getByName(prefix);
        if (result != null) {
            return result;
        }

        int minLengthDiff = Integer.MAX_VALUE;
        prefix = prefix.toLowerCase(Locale.ENGLISH);
        for (ChatPlayer2 pair : getAllPlayers()) {
            String name = pair.getName();
            if (!name.toLowerCase(Locale.ENGLISH).startsWith(prefix)) {
                continue;
            }

            int diff = Math.abs(name.length() - prefix.length());
            if (diff < minLengthDiff) {
                result = pair;
                minLengthDiff = diff;
            }

            // A diff of zero means the name equals the prefix ignoring case, and no better match
            // can follow.
            if (diff == 0) {
                return result;
            }
        }
        return result;
    }

    @Nullable
    ChatMessage getPlayerData(String name);

    boolean containsName(String name);

    void reload();

    ChatPlayer2 adapt(Object sender);

}
