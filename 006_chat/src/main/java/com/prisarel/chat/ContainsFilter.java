package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

class ContainsFilter implements MessageFilter {

    private final Set<String> keywords;

    /**
     * When the given set is empty it is kept as is and later keywords are added to it, so it must
     * be mutable. A non-empty set is copied lowercased instead.
     */
    ContainsFilter(Set<String> keywords, String... others) {
        boolean enabled = !keywords.isEmpty();
        this.keywords = enabled ? keywords.stream().map(k -> k.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet()) : keywords;

        if (others.length > 0) {
            for (String other : others) {
                this.keywords.add(other.toLowerCase(Locale.ENGLISH));
            }
        }
    }

    @Override
    public boolean filter(String address, String message, Object... args) {
        if (!keywords.isEmpty()) {
            String lowerMessage = message.toLowerCase(Locale.ENGLISH);
            return keywords.stream().anyMatch(lowerMessage::contains);
        }
        return false;
    }

    /**
     * Returns this so calls can be chained. Keywords are stored lowercased.
     */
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
