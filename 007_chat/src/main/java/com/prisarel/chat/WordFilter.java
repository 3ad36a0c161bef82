/*
 * Flags chat messages that contain any stored word: the message is lowercased and each word is
 * tested as a substring. The constructor builds a lowercased copy of the given set and adds any
 * extra words. add appends more words later and returns this for chaining.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

class WordFilter implements MessageFilter {

    private static int flag;
    private static int addStartIndex;
    private static int startIndex;
    private final Set<String> words;

    static {
        addStartIndex = Integer.reverse(0);
        // evaluates to 0
        flag = 0 >>> 180 | 0 << -180;
        startIndex = Integer.reverse(0);
    }

    WordFilter(Set<String> words, String... additionalWords) {
        // Collecting into a new set separates this filter from the caller's set, and entries that
        // differ only in case collapse into one.
        words = words.stream().map(w -> w.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet());

        this.words = words;
        if (additionalWords.length > 0) {
            String[] extra = additionalWords;
            int count = extra.length;

            // Every extra word is lowercased too, so all stored entries stay lowercase for the
            // substring test in filter.
            for(int i = startIndex; i < count; ++i) {
                String additionalWord = extra[i];
                this.words.add(additionalWord.toLowerCase(Locale.ENGLISH));
            }
        }

    }

    @Override
    public boolean filter(String sender, String message, Object... args) {
        if (!this.words.isEmpty()) {
            String lowerCaseMessage = message.toLowerCase(Locale.ENGLISH);
            // Matching is by substring, not whole words: the entry "ass" also matches "class".
            return this.words.stream().anyMatch(lowerCaseMessage::contains);
        } else {
            // With no words stored, the result depends on flag alone.
            return flag != 0;
        }
    }

    WordFilter add(String word, String... additionalWords) {
        // Both the first word and the extras are lowercased, so filter still works on lowercase
        // text only.
        this.words.add(word.toLowerCase(Locale.ENGLISH));
        if (additionalWords.length > 0) {
            String[] extra = additionalWords;
            int count = extra.length;

            for(int i = addStartIndex; i < count; ++i) {
                String additionalWord = extra[i];
                this.words.add(additionalWord.toLowerCase(Locale.ENGLISH));
            }
        }

        return this;
    }
}
