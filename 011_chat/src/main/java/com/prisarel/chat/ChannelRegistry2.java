/*
 * Declares lookups of chat peers by name, id or object, plus listing, reset and settings access;
 * only the loose name search has a body here, built on findByName and all().
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

public interface ChannelRegistry2 extends ValueSupplier {

    void reset();

    RemoteChatPeer findByName(String s);

    ChatInfo[] listEntries();

    /**
     * An exact findByName result wins. Otherwise each peer whose name starts with the search
     * (English lower case) is scored by length difference, and the smallest score is kept, with
     * ties going to the earliest. For "gen", "gene" (1) beats "general" (4). A difference of 0
     * stops the scan, and the method returns null if nothing matches.
     */
    default RemoteChatPeer findByNameLoosely(String search) {
        RemoteChatPeer bestMatch = findByName(search);
        if (bestMatch == null) {
            int charsOff = Integer.MAX_VALUE;
            search = search.toLowerCase(Locale.ENGLISH);
            for (RemoteChatPeer namedChannel : all()) {
                String name = namedChannel.getName();
                if (name.toLowerCase(Locale.ENGLISH).startsWith(search)) {
                    int diff = Math.abs(name.length() - search.length());
                    if (diff < charsOff) {
                        bestMatch = namedChannel;
                        charsOff = diff;
                    }
                    if (diff == 0) {
                        break;
                    }
                }
            }
        }
        return bestMatch;
    }

    Lifecycle find(AbstractChatCommand<?> lifecycle);

    MessageConsumer getSettings();

    @Nullable
    ChatLine lookupOrNull(String byteValue);

    boolean contains(String namedChannel);

    Collection<RemoteChatPeer> all();

    RemoteChatPeer findByObject(Object namedChannel);

    RemoteChatPeer findById(UUID id);

}
