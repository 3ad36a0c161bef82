/*
 * Flags a message when its lowercased text contains any stored word as a substring; every word is
 * lowercased with the English locale when added, so matching ignores case.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

class WordBlacklistFilter implements MessageFilter {

    private final Set<String> words;

    WordBlacklistFilter(Set<String> words, String... more) {
        // Collects into a new set, so later addWords calls change this filter's set and not the
        // caller's.
        words = words.stream().map(w -> w.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet());
        this.words = words;

        if (more.length > 0) {
            for (String word : more) {
                this.words.add(word.toLowerCase(Locale.ENGLISH));
            }
        }
    }

    @Override
    public boolean filter(String serverName, String msg, Object... args) {
        if (!words.isEmpty()) {
            String lowercase = msg.toLowerCase(Locale.ENGLISH);
            // A plain substring test, so "cat" also matches "concatenate".
            return words.stream().anyMatch(lowercase::contains);
        } else {
            return false;
        }
    }

    /**
     * Returns this so that calls can be chained.
     */
    WordBlacklistFilter addWords(String word, String... more) {
        words.add(word.toLowerCase(Locale.ENGLISH));
        if (more.length > 0) {
            for (String s : more) {
                words.add(s.toLowerCase(Locale.ENGLISH));
            }
        }
        return this;
    }
}
