/*
 * Immutable word array with a strict flag. Instances come only from the static factories, because
 * the Lombok constructor is private.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class WordList {

    /**
     * Shorthand for a non-strict list.
     */
    public static WordList ofDefault(String... values) {
        return WordList.of(false, values);
    }

    public static WordList of(boolean strict, String... values) {
        return new WordList(values, strict);
    }

    private final String[] values;
    private final boolean strict;
}
