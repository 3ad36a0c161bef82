package com.prisarel.chat;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public interface PlayerManager extends Unwrappable {
    ModuleInfo[] getChannels();

    Collection<ChatTarget> getPlayers();

    boolean hasPlayer(String name);

    ChatTarget getPlayerByName(String name);

    ChatTarget getPlayerByUuid(UUID uuid);

    ChatTarget findPlayer(Object player);

    MessageConsumer getSettings();

    PluginLifecycle getLifecycle(ChatCommand3<?> command);

    default ChatTarget findPlayerByPrefix(String prefix) {
        ChatTarget bestMatch = this.getPlayerByName(prefix);
        if (bestMatch != null) {
            return bestMatch;
        } else {
            int bestMatchRating = Integer.MAX_VALUE;
            String lowerCasePrefix = prefix.toLowerCase(Locale.ENGLISH);

            for (ChatTarget chatTarget : this.getPlayers()) {
                String name = chatTarget.getName();
                if (name.toLowerCase(Locale.ENGLISH).startsWith(lowerCasePrefix)) {
                    int rating = Math.abs(name.length() - lowerCasePrefix.length());
                    if (rating < bestMatchRating) {
                        bestMatch = chatTarget;
                        bestMatchRating = rating;
                        if (rating == 0) {
                            return chatTarget;
                        }
                    }
                }
            }

            return bestMatch;
        }
    }

    void reload();
}
