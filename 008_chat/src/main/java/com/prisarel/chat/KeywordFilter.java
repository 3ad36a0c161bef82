/*
 * Flags a message whose lowercased text contains any stored keyword as a substring; keywords are
 * lowercased with the English locale, and addKeywords returns this for chaining.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

class KeywordFilter implements MessageFilter {

    private final Set<String> keywords;

    /**
     * The given set is replaced by a lowercased copy, so later additions never go into the
     * caller's own set.
     */
    KeywordFilter(Set<String> keywords, String... more) {
        // The parameter is rebound to the lowercased copy, which is what gets stored.
        keywords = keywords.stream().map(k -> k.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet());
        this.keywords = keywords;
        if (more.length > 0) {
            for (String s : more) {
                this.keywords.add(s.toLowerCase(Locale.ENGLISH));
            }
        }
    }

    KeywordFilter addKeywords(String s, String... more) {
        keywords.add(s.toLowerCase(Locale.ENGLISH));
        if (more.length > 0) {
            for (String keyword : more) {
                keywords.add(keyword.toLowerCase(Locale.ENGLISH));
            }
        }
        return this;
    }

    @Override
    public boolean filter(String mime, String msg, Object... args) {
        // With no keywords, nothing is flagged.
        if (!keywords.isEmpty()) {
            String lowerMsg = msg.toLowerCase(Locale.ENGLISH);
            // Substring match: keyword "spam" flags "Buy SPAMMER now", lowered to "buy spammer
            // now".
            return keywords.stream().anyMatch(lowerMsg::contains);
        }
        return false;
    }
}
