/*
 * Flags messages that contain any stored keyword as a substring, ignoring case by lowercasing
 * keywords and message with the English locale; more keywords can be added through a chained call.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

class ContainsFilter implements MessageFilter {

    private final Set<String> keywords;

    /**
     * The given set is copied lowercased, so it may be immutable and is never changed.
     */
    ContainsFilter(Set<String> keywords, String... others) {
        this.keywords = keywords.stream().map(k -> k.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet());

        if (others.length > 0) {
            for (String other : others) {
                this.keywords.add(other.toLowerCase(Locale.ENGLISH));
            }
        }
    }

    /**
     * Only the message is checked; address and args are ignored.
     */
    @Override
    public boolean filter(String address, String message, Object... args) {
        // With no keywords, no message matches.
        if (!keywords.isEmpty()) {
            String lowerMessage = message.toLowerCase(Locale.ENGLISH);
            // For example, keyword "spam" matches "Antispam rules", since "antispam rules"
            // contains "spam".
            return keywords.stream().anyMatch(lowerMessage::contains);
        }
        return false;
    }

    ContainsFilter addKeywords(String first, String... others) {
        keywords.add(first.toLowerCase(Locale.ENGLISH));
        if (others.length > 0) {
            for (String other : others) {
                keywords.add(other.toLowerCase(Locale.ENGLISH));
            }
        }
        return this;
    }
}
