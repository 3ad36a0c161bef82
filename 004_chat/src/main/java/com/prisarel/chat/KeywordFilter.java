/*
 * Flags a message when any stored keyword occurs in it as a substring, ignoring case by
 * lowercasing both keywords and message. Keywords come from the constructor's set and extra
 * arguments, and addKeyword can add more later.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

class KeywordFilter implements MessageFilter {

    private final Set<String> keywords;

    KeywordFilter(Set<String> keywords, String... initialKeywords) {
        // Locale.ENGLISH keeps lowercasing the same whatever the default locale is, so a keyword
        // with "i" still matches under a Turkish default.
        keywords = keywords.stream().map(k -> k.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet());
        this.keywords = keywords;
        if (initialKeywords.length > 0) {
            for (String keyword : initialKeywords) {
                this.keywords.add(keyword.toLowerCase(Locale.ENGLISH));
            }
        }
    }

    KeywordFilter addKeyword(String keyword, String... keywords) {
        this.keywords.add(keyword.toLowerCase(Locale.ENGLISH));
        if (keywords.length > 0) {
            for (String otherKeyword : keywords) {
                this.keywords.add(otherKeyword.toLowerCase(Locale.ENGLISH));
            }
        }
        // Returns this so keyword additions can be chained.
        return this;
    }

    @Override
    public boolean filter(String sender, String message, Object... parameters) {
        // An empty keyword set flags nothing. Keyword "spam" matches "Buy SPAMMY stuff" because
        // the message becomes "buy spammy stuff"; sender and parameters are never consulted.
        if (!keywords.isEmpty()) {
            message = message.toLowerCase(Locale.ENGLISH);
            return keywords.stream().anyMatch(message::contains);
        } else {
            return false;
        }
    }
}
